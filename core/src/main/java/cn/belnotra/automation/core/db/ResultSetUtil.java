/*
 * Turns the remaining rows of a JDBC ResultSet into a list of column-label-to-value maps, one per
 * row, keeping column order; an empty result gives an empty list.
 */
package cn.belnotra.automation.core.db;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apiguardian.api.API;

/**
 * ResultSet转换工具类
 */
@API(status = API.Status.MAINTAINED, since = "1.0")
public class ResultSetUtil {

    /**
     * 将结果集转换为列表，每行一个Map（列名 -> 值），按列的顺序排列
     *
     * @param rs 结果集
     * @return 行列表
     * @throws SQLException
     */
    public static List convertList(ResultSet rs) throws SQLException {
        List<Map<String, Object>> list = new ArrayList<>();
        ResultSetMetaData md = rs.getMetaData();
        int columnCount = md.getColumnCount();
        while (rs.next()) {
            Map<String, Object> rowData = new LinkedHashMap<>();
            for (int i = 1; i <= columnCount; i++) {
                // JDBC columns are 1-based. The label reflects any SQL alias, and a repeated label
                // keeps its first position but takes the later column's value.
                rowData.put(md.getColumnLabel(i), rs.getObject(i));
            }
            list.add(rowData);
        }
        return list;
    }
}
