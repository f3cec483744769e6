/*
 * Splits a .sql file into single statements for DataBase.execSqlFile, dropping comments and each
 * closing semicolon. Lines are read one at a time into a buffer. A statement ends at a line whose
 * trimmed text ends with ';' outside a block comment, and the lines before it are joined with a
 * space.
 */
package cn.belnotra.automation.core.db;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import org.apiguardian.api.API;

/**
 * SQL文件处理工具类
 *
 */
@API(status = API.Status.EXPERIMENTAL, since = "1.0")
public class SqlFileTools {

    /**
     * 加载Sql文件
     *
     * @param fileName sql文件路径
     */
    public static List<String> loadSql(String fileName) throws Exception {
        File sqlFile = new File(fileName);
        return loadSql(sqlFile);
    }

    /**
     * 读取sql文件的sql语句
     *
     * @param file
     * @throws Exception
     */
    public static List<String> loadSql(File file) throws Exception {
        // A missing file throws FileNotFoundException directly. Errors inside the try are rethrown
        // as a plain Exception that carries only the message.
        if (!file.exists()) {
            throw new FileNotFoundException("文件不存在");
        }

        List<String> sqlList = new ArrayList<String>();
        try (FileReader fr = new FileReader(file); BufferedReader br = new BufferedReader(fr)) {
            String line = "";

            // 读取跨行注释和；结尾合并成一行sql
            StringBuffer singleSql = new StringBuffer();
            Boolean isAnnotation = false;
            // 多行注释开始时已读取的sql长度
            int annotationStart = 0;

            while ((line = br.readLine()) != null) {
                // 去除--注释
                if (line.trim().startsWith("--")) {
                    continue;
                }

                // 读取/**/注释
                if (line.trim().startsWith("/*")) {
                    // 单行的/* */注释直接跳过
                    if (line.trim().endsWith("*/")) {
                        continue;
                    }
                    annotationStart = singleSql.length();
                    singleSql.append(line);
                    isAnnotation = true;
                    continue;
                } else if (line.trim().endsWith("*/")) {
                    // Only the comment is removed; the statement read before it is kept.
                    if (isAnnotation) {
                        singleSql.setLength(annotationStart);
                    }
                    isAnnotation = false;
                    continue;
                }

                // 读取正常结尾的sql
                if (line.trim().endsWith(";") && !isAnnotation) {
                    // Text after the last ';' on the line is cut off, and the buffer is then
                    // emptied for the next statement.
                    line = line.substring(0, line.lastIndexOf(";"));
                    singleSql.append(line);
                    sqlList.add(singleSql.toString());
                    singleSql.delete(0, singleSql.length());
                } else {
                    // 跨行的sql语句，将每一行拼凑成一行sql，行间以空格分隔
                    singleSql.append(line).append(" ");
                }
            }
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }

        // Text left in the buffer without a closing ';' at end of file is not returned.
        return sqlList;
    }

}
