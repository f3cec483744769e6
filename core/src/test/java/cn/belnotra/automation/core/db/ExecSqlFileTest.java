/*
 * Runs execSqlFile from a DataBase subclass and expects the SQL file named after the test class to
 * have created and filled file_item; a subclass without such a file fails with a fixed message.
 */
package cn.belnotra.automation.core.db;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static cn.belnotra.automation.core.db.ExecSqlTest.assertRefused;
import static org.junit.jupiter.api.Assertions.assertEquals;

class ExecSqlFileTest extends DataBase {

    static class NoSqlFile extends DataBase {
    }

    @Test
    void runsEachStatementOfTheSqlFileBesideTheClass() throws Exception {
        execSqlFile();
        List<Map<String, Object>> rows = executeQuery("SELECT id, name FROM file_item ORDER BY id");
        assertEquals(List.of(Map.of("ID", 1, "NAME", "first"), Map.of("ID", 2, "NAME", "second")), rows);
    }

    @Test
    void failsWhenTheSqlFileIsMissing() {
        assertRefused("执行测试类目录下的跟测试类同名的sql文件：执行失败！", () -> new NoSqlFile().execSqlFile());
    }
}
