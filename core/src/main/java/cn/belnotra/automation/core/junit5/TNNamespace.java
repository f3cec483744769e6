package cn.belnotra.automation.core.junit5;

import org.apiguardian.api.API;

/**
 * JUnit 5.x 命名空间扩展
 */
@API(status = API.Status.EXPERIMENTAL, since = "1.1")
public class TNNamespace {

}
