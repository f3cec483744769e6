/*
 * Turns a finished JUnit test plan into an HTML failure report and emails it. When the plan ends,
 * the listener runs the superclass handling, prints the collected summary and, only if
 * MailHelper.isSendMail is set and at least one test failed, builds the mail. The body is a
 * one-row statistics table, listing up to ten failed cases, plus a paragraph with the exceptions
 * and shortened stack traces of the first two failures, wrapped in a page with inline CSS. The
 * shared subject field supplies both the page title and the mail subject, and errors from sending
 * are logged and never thrown.
 */
package cn.belnotra.automation.mail;

import cn.hutool.core.date.DateUtil;
import cn.hutool.http.HtmlUtil;
import cn.hutool.log.Log;
import cn.hutool.log.LogFactory;
import cn.belnotra.automation.core.annotation.TimeCost;
import cn.belnotra.automation.mail.config.MailConfig;
import cn.belnotra.automation.mail.config.MailHelper;

import java.io.UnsupportedEncodingException;
import java.text.NumberFormat;
import java.util.Date;
import java.util.List;

import javax.mail.MessagingException;

import org.junit.platform.launcher.TestPlan;
import org.junit.platform.launcher.listeners.TestExecutionSummary;

public class EmailListener extends MailSummaryGeneratingListener {
    private static final Log log = LogFactory.get();

    /**
     * Initialised from MailConfig.subject when the listener is created and read again before each
     * report, so getMailHtml and failTestMail use the value current when the plan finished.
     */
    public String subject = MailConfig.subject;


    @Override
    @TimeCost
    public void testPlanExecutionFinished(TestPlan testPlan) {
        // The superclass handling runs before getSummary, so the summary printed and mailed
        // reflects whatever it does at plan end.
        super.testPlanExecutionFinished(testPlan);
        MailTestExecutionSummary summary = super.getSummary();
        summary.printTo();
        if (MailHelper.isSendMail) {
            long testsFailedCount = summary.getTestsFailedCount();
            // Only failed tests are checked here, so a run whose only failures are containers
            // sends no mail, although the table adds container failures to its count.
            if (testsFailedCount > 0) {
                subject = MailConfig.subject;
                generateReport(summary);
            } else {
                log.info("用例失败数量为0，不发送邮件通知");
            }
        } else {
            log.warn("未找到配置文件belnotra.properties，或者配置文件未配置邮箱参数，或者isSendMail设置为false，不发送邮件");
        }

    }

    @TimeCost
    public void generateReport(MailTestExecutionSummary summary) {
        // Repeats the zero check because this public method can be called directly, bypassing
        // testPlanExecutionFinished.
        long testsFailedCount = summary.getTestsFailedCount();
        if (testsFailedCount == 0) {
            log.info("用例失败数量为0，不发送邮件通知");
        } else {
            // The table row, the stack trace paragraph and the page wrapper are built in that
            // order and sent as one HTML string.
            String tableContent = getTableContent(summary);
            String failStackTrace = getFailStackTrace(summary);
            String mailHtml = getMailHtml(tableContent, failStackTrace);
            this.failTestMail(mailHtml);
        }
    }

    private String getTableTitle() {
        return " <tr>\n" +
                "    <th width=\"150\" align=\"center\" valign=\"middle\" ><strong>执行时间</strong></th>\n" +
                "    <th width=\"70\" align=\"center\" valign=\"middle\" ><strong>通过</strong></th>\n" +
                "    <th width=\"70\" align=\"center\" valign=\"middle\" ><strong>跳过</strong></th>\n" +
                "    <th width=\"70\" align=\"center\" valign=\"middle\" ><strong>失败</strong></th>\n" +
                "    <th width=\"80\" align=\"center\" valign=\"middle\" ><strong>通过率%</strong></th>\n" +
                "    <th width=\"200\" align=\"center\" valign=\"middle\" ><strong>失败的case</strong></th>\n" +
                "  </tr>\n";
    }

    private String getMailHtml(String tableContent, String failStackTrace) {
        return "<html xmlns=\"http://www.w3.org/1999/xhtml\">\n" +
                "<head>\n" +
                "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />\n" +
                "<title>" + subject + "</title>\n" +
                "</head>\n" +
                getCss() + "<body>\n" +
                "<table border=\"1\" class=\"gridtable\">\n" +
                "<caption>数据汇总</caption>\n" + getTableTitle() + tableContent +
                "</table>\n" + failStackTrace + "</body>\n" +
                "</html>";
    }

    private String getCss() {
        return "    <style type=\"text/css\">\n" +
                "        table.gridtable {\n" +
                "            font-family: \"Microsoft YaHei UI\",verdana,arial,sans-serif;\n" +
                "            font-size:14px;\n" +
                "            color:#333333;\n" +
                "            border-width: 1px;\n" +
                "            border-color: #666666;\n" +
                "            border-collapse: collapse;\n" +
                "        }\n" +
                "        table.gridtable th {\n" +
                "            border-width: 1px;\n" +
                "            padding: 8px;\n" +
                "            border-style: solid;\n" +
                "            border-color: #666666;\n" +
                "            background-color: #9ACD32;\n" +
                "        }\n" +
                "        table.gridtable td {\n" +
                "            border-width: 1px;\n" +
                "            padding: 8px;\n" +
                "            border-style: solid;\n" +
                "        }\n" +
                "        p {\n" +
                "            font-family: \"Microsoft YaHei UI\",verdana,arial,sans-serif;\n" +
                "            font-size:14px;\n" +
                "        }\n" +
                "    </style>";
    }

    private String getTableContent(MailTestExecutionSummary summary) {
        long testsSkippedCount = summary.getTestsSkippedCount();
        long testsSucceededCount = summary.getTestsSucceededCount();
        // Container failures are added to test failures, so this count can exceed the number of
        // failed tests.
        long testsFailedCount = summary.getTestsFailedCount() + summary.getContainersFailedCount();
        // Uses the default locale, so the decimal separator and grouping in the rate depend on the
        // machine.
        NumberFormat numberFormat = NumberFormat.getInstance();
        // 设置精确到小数点后2位
        numberFormat.setMaximumFractionDigits(2);
        // Skipped tests are left out of the rate, e.g. 8 passed, 2 failed and 5 skipped gives 8 /
        // 10 * 100 = 80, and 7 passed with 2 failed gives 77.78; on the generateReport path at
        // least one test failed, so the denominator is never zero.
        String passPercent = numberFormat.format((float) testsSucceededCount / (testsFailedCount + testsSucceededCount) * 100);
        String failCase = getFailCase(summary);

        StringBuilder tableContent = new StringBuilder();
        String startDate = DateUtil.format(new Date(summary.getTimeStarted()), "yyyy-MM-dd HH:mm:ss");
        // Milliseconds between start and finish become seconds, e.g. 12345 ms gives 12.345.
        float timecost = (summary.getTimeFinished() - summary.getTimeStarted()) / 1000f;
        String execTime = String.format("%s<br>( <strong>%s</strong> 秒)", startDate, timecost);

        tableContent.append("  <tr>\n" +
                "    <td align=\"center\" valign=\"middle\">" + execTime + "</td>\n" +
                "    <td bgcolor=\"#00bc71\" style=\"font-weight: bold\" align=\"center\" valign=\"middle\">" + testsSucceededCount + "</td>\n" +
                "    <td bgcolor=\"#CCFF99\" style=\"font-weight: bold\" align=\"center\" valign=\"middle\">" + testsSkippedCount + "</td>\n" +
                "    <td bgcolor=\"#ffff66\" style=\"font-weight: bold\" align=\"center\" valign=\"middle\">" + testsFailedCount + "</td>\n" +
                "    <td style=\"font-weight: bold\" align=\"center\" valign=\"middle\">" + passPercent + "%</td>\n" +
                "    <td>" + failCase + "</td>\n" +
                "  </tr>\n");

        return tableContent.toString();
    }

    private String getFailCase(MailTestExecutionSummary summary) {
        StringBuilder failCase = new StringBuilder();
        List<TestExecutionSummary.Failure> failures = summary.getFailures();
        // count is 1-based, so the check below trips on the eleventh failure.
        int count = 1;
        for (TestExecutionSummary.Failure failure : failures) {
            // With 13 failures, ten case entries are written and the note reports 13 - 10 = 3
            // remaining; with exactly ten, no note is added.
            if (count > Constant.DEFAULT_MAX_CASE_INFO_LINES) {
                // 只展示前10个失败case的具体信息，后面不再展示，只给出剩余数量
                failCase.append("...<br>" + "剩余" + (failures.size() - Constant.DEFAULT_MAX_CASE_INFO_LINES) + "个失败用例，" + "请直接查看报告。");
                break;
            }
            // Entries are appended back to back, with nothing inserted between them here.
            failCase.append(summary.getCaseInfo(failure.getTestIdentifier()));
            count++;
        }
        return failCase.toString();
    }

    private String getFailStackTrace(MailTestExecutionSummary summary) {
        StringBuilder failStackTrace = new StringBuilder();
        failStackTrace.append("<p>");
        failStackTrace.append("Failures (");
        // The header shows the summary's total failure count, while the entries below come from
        // getFailures.
        failStackTrace.append(summary.getTotalFailureCount());
        failStackTrace.append("):<br>");

        List<TestExecutionSummary.Failure> failures = summary.getFailures();
        int count = 1;
        for (TestExecutionSummary.Failure failure : failures) {
            // With 5 failures, two traces are written and the note reports 5 - 2 = 3 remaining.
            if (count > Constant.DEFAULT_MAX_STACK_TRACE_COUNT) {
                // 只展示前2个失败用例堆栈信息，后面不再展示，只给出剩余数量
                failStackTrace.append("<br>" + "剩余" + (failures.size() - Constant.DEFAULT_MAX_STACK_TRACE_COUNT) + "个失败用例，" + "请直接查看报告。");
                break;
            }
            failStackTrace.append(Constant.TAB);
            // Each entry is the test description, then its source, then the escaped exception
            // after a double indent, then at most DEFAULT_MAX_STACKTRACE_LINES lines of stack
            // trace.
            failStackTrace.append(summary.describeTest(failure.getTestIdentifier()));
            failStackTrace.append("<br>");
            failStackTrace.append(summary.getSource(failure.getTestIdentifier()));
            failStackTrace.append(Constant.DOUBLE_TAB);
            failStackTrace.append("=> ");
            // 转义后"expected: <1>"这类文字在HTML中才能显示
            failStackTrace.append(HtmlUtil.escape(String.valueOf(failure.getException())));
            failStackTrace.append("<br>");
            // The trace text is appended as returned, without the escaping applied to the
            // exception line above.
            failStackTrace.append(summary.getStackTrace(failure.getException(), Constant.DEFAULT_MAX_STACKTRACE_LINES));
            count++;
        }
        failStackTrace.append("</p>");
        return failStackTrace.toString();
    }

    /**
     * Creates a fresh MailHelper for each send and logs both checked exceptions, so a mail failure
     * never reaches the JUnit launcher.
     */
    @TimeCost
    public void failTestMail(String mailHtml) {
        log.debug("******* start send email ... *******");
        MailHelper mailHelper = new MailHelper();
        try {
            mailHelper.sendMail(subject, mailHtml);
        } catch (MessagingException e) {
            log.error("发送邮件失败", e);
        } catch (UnsupportedEncodingException e) {
            log.error("发送邮件失败", e);
        }
    }
}
