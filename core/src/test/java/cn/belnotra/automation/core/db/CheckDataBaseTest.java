/*
 * Tests checkDataBase from IDataBaseStep against two rows created once for the class. Expected
 * JSON rows may list a subset of columns unless strict mode is on. Wrong values raise
 * AssertionError and bad SQL raises SQLException. Anything other than a single select statement is
 * refused with a fixed message.
 */
package cn.belnotra.automation.core.db;

import java.sql.SQLException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static cn.belnotra.automation.core.db.ExecSqlTest.assertRefused;
import static org.junit.jupiter.api.Assertions.assertThrows;

class CheckDataBaseTest implements IDataBaseStep {

    @BeforeAll
    static void createRows() throws Exception {
        db.execSql("CREATE TABLE check_item (id INT, name VARCHAR(20), city VARCHAR(20))");
        db.execSql("INSERT INTO check_item VALUES (1, 'tom', 'bj'), (2, 'amy', 'sh')");
    }

    @Test
    void comparesRowsLenientOrStrict() throws Exception {
        // Lenient mode: the expected rows name only some columns (the second row just ID), and the
        // extra CITY and NAME values are ignored; column keys are upper-case, as the database
        // returns them.
        db.checkDataBase("SELECT id, name, city FROM check_item ORDER BY id", "[{\"ID\":1,\"NAME\":\"tom\"},{\"ID\":2}]");
        db.checkDataBase("SELECT name FROM check_item WHERE id = 2", "[{\"NAME\":\"amy\"}]", true);
        assertThrows(AssertionError.class, () -> db.checkDataBase("SELECT id, name FROM check_item ORDER BY id", "[{\"ID\":1,\"NAME\":\"tom\"},{\"ID\":2,\"NAME\":\"bob\"}]"));
        // Strict mode fails here because the query also returns NAME, which the expected row
        // leaves out.
        assertThrows(AssertionError.class, () -> db.checkDataBase("SELECT id, name FROM check_item WHERE id = 1", "[{\"ID\":1}]", true));
        assertThrows(SQLException.class, () -> db.checkDataBase("SELECT nothing FROM check_item", "[]"));
    }

    @Test
    void refusesNonSelectStatements() {
        assertRefused("请传入一个select语句", () -> db.checkDataBase("", "[]"));
        assertRefused("只能执行单个sql语句，且语句末尾不能带“;”", () -> db.checkDataBase("SELECT 1;", "[]"));
        assertRefused("不能传入DELETE语句", () -> db.checkDataBase("DELETE FROM check_item WHERE id = 1", "[]"));
        assertRefused("不能传入UPDATE语句", () -> db.checkDataBase("UPDATE check_item SET id = 3 WHERE id = 1", "[]"));
        assertRefused("请传入一个select语句", () -> db.checkDataBase("INSERT INTO check_item VALUES (3, 'x', 'y')", "[]"));
    }
}
