/*
 * Tests the execSql guards. Single statements run in any letter case and with tabs as separators,
 * and database errors surface as SQLException. Empty input, a trailing semicolon, and DELETE or
 * UPDATE without WHERE are refused with exact messages.
 */
package cn.belnotra.automation.core.db;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.opentest4j.AssertionFailedError;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class ExecSqlTest implements IDataBase {

    /**
     * Guard refusals must surface as AssertionFailedError carrying exactly the given message; the
     * other database tests reuse this helper.
     */
    static void assertRefused(String message, Executable executable) {
        assertEquals(message, assertThrows(AssertionFailedError.class, executable).getMessage());
    }

    @Test
    void runsGuardedStatements() throws Exception {
        db.execSql("CREATE TABLE exec_item (id INT PRIMARY KEY, name VARCHAR(20))");
        db.execSql("INSERT INTO exec_item VALUES (1, 'a')");
        db.execSql("INSERT INTO exec_item VALUES (2, 'b')");
        db.execSql("update exec_item set name = 'c' where id = 1");
        db.execSql("DELETE\tFROM exec_item WHERE id = 2");
        List<Map<String, Object>> rows = IDataBaseStep.db.executeQuery("SELECT id, name FROM exec_item");
        assertEquals(List.of(Map.of("ID", 1, "NAME", "c")), rows);
        // Reusing primary key 1 is rejected by the database itself, so it arrives as SQLException
        // rather than as a guard message.
        assertThrows(SQLException.class, () -> db.execSql("INSERT INTO exec_item VALUES (1, 'd')"));
    }

    @Test
    void refusesUnsafeStatements() {
        assertRefused("请传入一个sql语句", () -> db.execSql(""));
        assertRefused("只能执行单个sql语句，且语句末尾不能带“;”", () -> db.execSql("SELECT 1;"));
        assertRefused("delete语句必须包含where条件，防止误删，全表清空的情况", () -> db.execSql("DELETE FROM exec_item"));
        // A newline between DELETE and FROM is still seen as a DELETE without WHERE.
        assertRefused("delete语句必须包含where条件，防止误删，全表清空的情况", () -> db.execSql("DELETE\nFROM exec_item"));
        assertRefused("UPDATE语句必须包含where条件，防止误更新，全表更新的情况", () -> db.execSql("UPDATE exec_item SET name = 'x'"));
    }
}
