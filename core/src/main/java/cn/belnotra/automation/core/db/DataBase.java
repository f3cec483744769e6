/*
 * Runs SQL for tests against a DBCP connection pool that is built lazily, and asserts on the
 * results. The pool is created once from the loaded properties. executeQuery and executeSql then
 * reuse one static connection, which is opened on first use and shared by every instance. execSql
 * and checkDataBase screen the statement text before running it. execSqlFile sends each statement
 * of a class-named .sql file through execSql, and checkDataBase turns query rows into JSON and
 * compares them with an expected JSON array.
 */
package cn.belnotra.automation.core.db;

import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONUtil;
import cn.hutool.log.Log;
import cn.hutool.log.LogFactory;
import cn.belnotra.automation.core.config.PropertyMgr;

import io.qameta.allure.Step;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import javax.sql.DataSource;

import org.apache.commons.dbcp2.BasicDataSourceFactory;
import org.apiguardian.api.API;
import org.json.JSONException;
import org.junit.jupiter.api.Assertions;
import org.skyscreamer.jsonassert.JSONAssert;

/**
 *  数据库类
 *
 */
@API(status = API.Status.MAINTAINED, since = "1.0")
public class DataBase {
    private static final Log log = LogFactory.get();

    /**
     * 私有DataSource连接池属性对象
     */
    private static volatile DataSource dataSource;

    /**
     * 数据库连接
     */
    private static Connection conn;

    /**
     * 初始化dataSource,如果初始化失败，打印日志即可
     */
    private void init() {
        // Double-checked locking: the volatile field lets the unlocked first read see a fully
        // built pool, and the second check inside the lock stops two threads from each building
        // one.
        if (dataSource == null) {
            synchronized (DataBase.class) {
                if (dataSource == null) {
                    try {
                        // 初始化DataSource连接池
                        dataSource = BasicDataSourceFactory.createDataSource(PropertyMgr.getProperties());
                    } catch (Exception e) {
                        // A failed build leaves dataSource null, so the next getDataSource call
                        // tries again, and until then callers get null.
                        log.warn("初始化DataBase错误，请检查配置文件'belnotra.properties'：{}", e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * 获取dataSource
     *
     * @return 连接池，初始化失败时为null
     */
    public DataSource getDataSource() {
        if (dataSource == null) {
            init();
        }
        return dataSource;
    }

    /**
     * 获取数据库连接
     *
     * @return 数据库连接
     * @throws SQLException
     */
    public Connection getConnection() throws SQLException {
        try {
            // conn is static, so every DataBase instance shares it and each call here replaces it.
            // A SQLException is logged and rethrown.
            conn = getDataSource().getConnection();
        } catch (SQLException e) {
            log.error("获取数据库连接失败...", e);
            throw e;
        }
        return conn;
    }

    /**
     * 查询sql
     *
     * @param sql
     * @return 查询结果列表
     * @throws SQLException 查询失败
     */
    public List executeQuery(String sql) throws SQLException {
        // Only the first call on any instance opens a connection. After that the static conn is
        // reused and is not closed here, unlike the statement and result set below.
        if (conn == null) {
            conn = this.getConnection();
        }

        Statement stmt = null;
        ResultSet rset = null;
        List list = null;
        // SQL errors are logged and rethrown.
        try {
            stmt = conn.createStatement();
            rset = stmt.executeQuery(sql);
            list = ResultSetUtil.convertList(rset);
        } catch (SQLException e) {
            log.error(e);
            throw e;
        } finally {
            // 关闭结果集
            try {
                // Each close has its own try, so a failure closing the result set still lets the
                // statement close. Close errors are only logged, so they never replace the query
                // result or the SQLException already thrown.
                if (rset != null)
                    rset.close();
            } catch (Exception e) {
                log.error(e);
            }
            // 关闭命令
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
                log.error(e);
            }
        }

        return list;
    }

    /**
     * 执行sql，用于执行非select语句的sql
     *
     * @param sql
     * @return 第一个结果为结果集时为true
     * @throws SQLException 执行失败
     */
    private boolean executeSql(String sql) throws SQLException {
        // Uses the same lazily opened shared connection as executeQuery, but runs no text checks;
        // public callers reach it through execSql.
        if (conn == null) {
            conn = this.getConnection();
        }

        Statement stmt = null;
        boolean result = false;
        try {
            stmt = conn.createStatement();
            // 如果执行第一个结果为结果集将返回true；如果为更新数量或者没有结果，将返回false。
            result = stmt.execute(sql);
        } catch (SQLException e) {
            log.error(e);
            throw e;
        } finally {
            // 关闭命令
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
                log.error(e);
            }
        }

        return result;
    }

    /**
     * 运行sql文件
     */
    @Step("运行sql文件")
    public void execSqlFile() {
        // getClass gives the runtime subclass. For a test class OrderTest the file is
        // OrderTest.sql in OrderTest's package directory on the classpath, which getResource("")
        // resolves to.
        String clazzName = this.getClass().getSimpleName();
        File dir = new File(this.getClass().getResource("").getPath());

        try {
            List<String> sqlList = SqlFileTools.loadSql(dir.toPath() + File.separator + clazzName + ".sql");
            for (String sql : sqlList) {
                // Statements run in file order through execSql, so each gets the same checks. A
                // failed check throws an assertion error that the catch below does not intercept.
                // A SQLException or a missing file becomes the generic failure instead.
                execSql(sql);
            }
            log.debug("====================execSqlFile End...====================");
        } catch (Exception e) {
            Assertions.fail("执行测试类目录下的跟测试类同名的sql文件：执行失败！");
        }
    }

    /**
     * 运行敏感sql语句判断
     *
     * @param sql
     * @return 第一个结果为结果集时为true
     * @throws SQLException
     */
    @Step("执行sql：'{sql}' ")
    public boolean execSql(String sql) throws SQLException {
        // Assertions.fail throws, so an empty or null sql never reaches the checks below.
        if (StrUtil.isEmpty(sql)) {
            log.error("请传入一个sql语句");
            Assertions.fail("请传入一个sql语句");
        }

        // The checks run on an upper-cased copy, while the original text is executed. Tabs and line
        // breaks become spaces so that "DELETE\tFROM" and "DELETE\nFROM" still match "DELETE ".
        String upperCaseSql = sql.toUpperCase();
        // 将制表符、换行符替换为空格后继续判断
        upperCaseSql = upperCaseSql.replaceAll("\\s", " ");

        // The checks are plain substring tests, and only the first matching branch applies. For
        // example, 'DELETE FROM t' fails, 'DELETE FROM t WHERE id = 1' passes, and any ';', even
        // inside a string literal, fails the call.
        if (upperCaseSql.contains(";")) {
            Assertions.fail("只能执行单个sql语句，且语句末尾不能带“;”");
        } else if (upperCaseSql.contains("DELETE ")) {
            if (!upperCaseSql.contains("WHERE ")) {
                Assertions.fail("delete语句必须包含where条件，防止误删，全表清空的情况");
            }
        } else if (upperCaseSql.contains("UPDATE ")) {
            if (!upperCaseSql.contains("WHERE ")) {
                Assertions.fail("UPDATE语句必须包含where条件，防止误更新，全表更新的情况");
            }
        }

        return executeSql(sql);
    }

    /**
     * 检测数据库的正确性（可以模糊匹配）
     *
     * @param sql           select语句
     * @param expectedJsonArray 期望结果JSONArraystring: 按照jsonArray的格式传入
     * @throws SQLException  db查询异常，或sql执行异常
     * @throws JSONException json串解析异常
     */
    @Step("检查数据库：'{sql}' '{checkData}'")
    public void checkDataBase(String sql, String expectedJsonArray) throws SQLException, JSONException {
        // Passes strict as false, so the rows may come back in any order and carry extra columns.
        checkDataBase(sql, expectedJsonArray, false);
    }

    /**
     * 检测数据库的正确性（可以模糊匹配）
     *
     * @param sql           select语句
     * @param expectedJsonArray 期望结果JSONArraystring: 按照jsonArray的格式传入
     * @param strict        模糊匹配 false支持，true严格匹配
     * @throws SQLException  db查询异常，或sql执行异常
     * @throws JSONException json串解析异常
     */
    @Step("检查数据库：'{sql}' '{checkData}'")
    public void checkDataBase(String sql, String expectedJsonArray, boolean strict) throws SQLException, JSONException {
        if (StrUtil.isEmpty(sql)) {
            log.error("请传入一个select语句");
            Assertions.fail("请传入一个select语句");
        }

        // Uses the same normalization as execSql, so 'SELECT\n*' still matches 'SELECT '.
        String upperCaseSql = sql.toUpperCase();
        // 将制表符、换行符替换为空格后继续判断
        upperCaseSql = upperCaseSql.replaceAll("\\s", " ");

        // sql语句合法性校验
        if (upperCaseSql.contains(";")) {
            Assertions.fail("只能执行单个sql语句，且语句末尾不能带“;”");
        } else if (upperCaseSql.contains("DELETE ")) {
            Assertions.fail("不能传入DELETE语句");
        } else if (upperCaseSql.contains("UPDATE ")) {
            Assertions.fail("不能传入UPDATE语句");
        } else {
            // Anything not refused above must contain 'SELECT ' after normalization, so
            // 'SELECT*FROM t' fails because no whitespace follows the keyword.
            if (!upperCaseSql.contains("SELECT ")) {
                Assertions.fail("请传入一个select语句");
            }
        }

        // 执行sql查询返回结果集
        List list = executeQuery(sql);

        // ResultSet集合转json
        String actual = JSONUtil.toJsonStr(list);

        // Both strings are logged before the comparison so a failed check can be read in the debug
        // log. JSONAssert then uses lenient mode when strict is false (extra fields and any array
        // order allowed) and strict mode otherwise.
        log.debug("checkDataBase，期望：" + expectedJsonArray);
        log.debug("checkDataBase，实际：" + actual);

        // 期望json与实际json匹配
        JSONAssert.assertEquals(expectedJsonArray, actual, strict);
    }
}
