/*
 * Loads belnotra.properties from the classpath root as UTF-8 into a fresh Properties on each call.
 * A missing file is logged as a warning and a read failure as an error. Both cases return whatever
 * was loaded so far, so callers never receive null.
 */
package cn.belnotra.automation.core.config;

import cn.hutool.log.Log;
import cn.hutool.log.LogFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.apiguardian.api.API;

/**
 * 配置文件管理类，读取classpath下的belnotra.properties
 */
@API(status = API.Status.MAINTAINED, since = "1.0")
public class PropertyMgr {
    private static final Log log = LogFactory.get();
    private static final String PROPERTIES_DEFAULT = "belnotra.properties";

    /**
     * 读取配置文件，文件不存在时返回空的Properties
     *
     * @return 配置
     */
    public static Properties getProperties() {
        Properties properties = new Properties();
        // The class loader resolves the name against the classpath root, so it has no leading
        // slash; try-with-resources closes the stream on every path out of the block.
        try (InputStream propertiesIn = PropertyMgr.class.getClassLoader().getResourceAsStream(PROPERTIES_DEFAULT)) {
            if (propertiesIn == null) {
                log.warn("未找到配置文件{}", PROPERTIES_DEFAULT);
                return properties;
            }
            // 以UTF-8读取，支持中文配置
            properties.load(new InputStreamReader(propertiesIn, StandardCharsets.UTF_8));
        } catch (IOException e) {
            log.error(e);
        }
        return properties;
    }
}
