/*
 * Gives every implementing class the same DataBase instance, because an interface field is
 * implicitly public static final.
 */
package cn.belnotra.automation.core.db;

import org.apiguardian.api.API;

/**
 * 数据库操作类接口
 *
 */
@API(status = API.Status.MAINTAINED, since = "1.0")
public interface IDataBaseStep {
    DataBase db = new DataBase();
}
