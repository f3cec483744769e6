/*
 * Gives every implementing class one shared DataBase constant, created when the interface
 * initializes.
 */
package cn.belnotra.automation.core.db;

import org.apiguardian.api.API;

@API(status = API.Status.MAINTAINED, since = "1.0")
public interface IDataBase {
	DataBase db = new DataBase();
}
