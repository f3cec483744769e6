/*
 * Database steps for tests, each recorded as an Allure step. One step loads a SQL file named after
 * the runtime class; the others check a single SQL statement against plain-text rules. A broken
 * rule fails the test, except in execSql, where it is only logged and ends the method.
 */
package cn.belnotra.automation.core;

import cn.hutool.core.util.StrUtil;
import cn.hutool.log.Log;
import cn.hutool.log.LogFactory;
import cn.belnotra.automation.core.db.SqlFileTools;

import io.qameta.allure.Step;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apiguardian.api.API;
import org.junit.jupiter.api.Assertions;

@API(status = API.Status.EXPERIMENTAL, since = "1.0")
public class DataBaseStep {
	private static final Log log = LogFactory.get();

	@Step("运行sql文件")
	public void execSqlFile() {
		List<String> sqlList = null;

		String clazzName = this.getClass().getSimpleName();
		// getResource("") resolves the package directory of the runtime class, so a subclass loads
		// its own file, e.g. LoginTest.sql beside LoginTest.class.
		File f = new File(this.getClass().getResource("").getPath());
		try {
			// sql文件与测试类同名，位于测试类所在目录
			sqlList = SqlFileTools.loadSql(f.toPath() + File.separator + clazzName + ".sql");
			sqlList.forEach((s -> {
			}));
			log.debug("====================execSqlFile End...====================");
		} catch (Exception e) {
			Assertions.fail("执行测试类目录下的跟测试类同名的sql文件：执行失败！");
		}
	}

	@Step("执行sql：'{sql}' ")
	public void execSql(String sql) {
		// Assertions.fail throws, so an empty or null sql never reaches toUpperCase.
		if (StrUtil.isEmpty(sql)) {
			log.error("请传入一个sql语句");
			Assertions.fail("请传入一个sql语句");
		}
		String upperCaseSql = sql.toUpperCase();// 转换为大写
		// 替换sql中的 制表符 tab 字符为空格
		upperCaseSql = upperCaseSql.replaceAll("\t", " ");
		// Unlike checkDataBase, these rule breaks log and return without failing the test.
		if (upperCaseSql.indexOf(";") > -1) {
			log.error("只能执行单个sql语句，且语句末尾不能带“;”");
			return;
		}
		// 如果是删除操作，应带where 条件，防止误删版表的情况
		if (upperCaseSql.indexOf("DELETE ") > -1) {
			if (upperCaseSql.indexOf("WHERE ") == -1) {
				log.error("delete语句必须包含where条件，防止误删，全表清空的情况");
				return;
			}
			// 修改操作，应包含where条件，防止误修改，全表修改的情况
		} else if (upperCaseSql.indexOf("UPDATE ") > -1) {
			if (upperCaseSql.indexOf("WHERE ") == -1) {
				log.error("UPDATE语句必须包含where条件，防止误更新，全表更新的情况");
				return;
			}
		}
	}

	@Step("检查数据库：'{sql}' '{checkData}'")
	public void checkDataBase(String sql, List<Map> checkData) {
		if (StrUtil.isEmpty(sql)) {
			log.error("请传入一个select语句");
			Assertions.fail("请传入一个select语句");
		}
		String upperCaseSql = sql.toUpperCase();// 转换为大写
		// 替换sql中的【制表符 tab】 字符为空格
		upperCaseSql = upperCaseSql.replaceAll("\t", " ");
		if (upperCaseSql.indexOf(";") > -1) {
			log.error("只能执行单个sql语句，且语句末尾不能带“;”");
			Assertions.fail("只能执行单个sql语句，且语句末尾不能带“;”");
		} else if (upperCaseSql.indexOf("DELETE ") > -1) {
			log.error("不能传入DELETE语句");
			Assertions.fail("不能传入DELETE语句");
		} else if (upperCaseSql.indexOf("UPDATE ") > -1) {
			log.error("不能传入UPDATE语句");
			Assertions.fail("不能传入UPDATE语句");
		} else if (upperCaseSql.indexOf("SELECT ") == -1) {
			log.error("请传入一个select语句");
			Assertions.fail("请传入一个select语句");
		}
		// Prints each expected row map to standard output as key=value lines.
		for (Map map : checkData) {
			Set<String> keys = map.keySet();
			for (String key : keys) {
				System.out.println(key + "=" + map.get(key));
			}
		}

	}

}
