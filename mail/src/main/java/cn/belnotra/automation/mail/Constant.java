/*
 * Holds the HTML indent strings and the limits on failed cases, stack traces and trace lines per
 * failure shown in the failure email report.
 */
package cn.belnotra.automation.mail;

public class Constant {
    /**
     * 定义制表符格式
     */
    public static final String TAB = "&nbsp;&nbsp;&nbsp;";
    /**
     * Twice the non-breaking spaces of TAB, used to indent the exception line under a failure's
     * source.
     */
    public static final String DOUBLE_TAB = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
    /**
     * 默认邮箱报告中用例堆栈追踪条数
     */
    public static final int DEFAULT_MAX_STACKTRACE_LINES = 10;
    /***
     * 默认邮箱报告中展示的失败用例信息数量，即默认最多展示前10个失败用例
     */
    public static final int DEFAULT_MAX_CASE_INFO_LINES = 10;
    /***
     * 默认邮箱报告中展示的用例堆栈追踪数量，即默认最多展示前2个失败用例追踪内容
     */
    public static final int DEFAULT_MAX_STACK_TRACE_COUNT = 2;
}
