/*
 * Wraps a JUnit TestExecutionSummary and its TestPlan to expose the counts and failures. It
 * renders pieces of an HTML mail report: a colon-joined test path, the test source, a class.method
 * case line and a stack trace. Stack traces are rendered recursively, trimming frames shared with
 * the enclosing throwable. Suppressed throwables go one tab deeper, causes stay at the same depth,
 * and an identity set stops cycles. Throwable and frame text is HTML-escaped, but the fixed markup
 * is not.
 */
package cn.belnotra.automation.mail;

import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HtmlUtil;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.junit.platform.engine.support.descriptor.MethodSource;
import org.junit.platform.launcher.TestIdentifier;
import org.junit.platform.launcher.TestPlan;
import org.junit.platform.launcher.listeners.TestExecutionSummary;

/**
 * 测试执行汇总，在JUnit的TestExecutionSummary之上提供邮件报告所需的HTML片段
 */
public class MailTestExecutionSummary {
    private static final String CAUSED_BY = "Caused by: ";
    private static final String SUPPRESSED = "Suppressed: ";
    private static final String CIRCULAR = "Circular reference: ";

    private final TestExecutionSummary summary;
    private final TestPlan testPlan;

    public MailTestExecutionSummary(TestExecutionSummary summary, TestPlan testPlan) {
        this.summary = summary;
        this.testPlan = testPlan;
    }

    public long getTestsSkippedCount() {
        return summary.getTestsSkippedCount();
    }

    public long getTestsSucceededCount() {
        return summary.getTestsSucceededCount();
    }

    public long getTestsFailedCount() {
        return summary.getTestsFailedCount();
    }

    public long getContainersFailedCount() {
        return summary.getContainersFailedCount();
    }

    public long getTotalFailureCount() {
        return summary.getTotalFailureCount();
    }

    public long getTimeStarted() {
        return summary.getTimeStarted();
    }

    public long getTimeFinished() {
        return summary.getTimeFinished();
    }

    public List<TestExecutionSummary.Failure> getFailures() {
        return summary.getFailures();
    }

    /**
     * 将执行汇总打印到标准输出
     */
    public void printTo() {
        summary.printTo(new PrintWriter(System.out, true));
    }

    /**
     * 从测试计划的根节点开始，用":"连接各级显示名称
     */
    public String describeTest(TestIdentifier testIdentifier) {
        List<String> names = new ArrayList<>();
        Optional<TestIdentifier> current = Optional.of(testIdentifier);
        while (current.isPresent()) {
            names.add(current.get().getDisplayName());
            current = testPlan.getParent(current.get());
        }
        Collections.reverse(names);
        return String.join(":", names);
    }

    /**
     * 用例来源，没有来源时为空字符串
     */
    public String getSource(TestIdentifier testIdentifier) {
        return testIdentifier.getSource().map(source -> Constant.DOUBLE_TAB + source + "<br>").orElse("");
    }

    /**
     * 失败用例在汇总表格中的一行：类名.方法名
     */
    public String getCaseInfo(TestIdentifier testIdentifier) {
        // Only method sources give class.method. The class part is what follows the last dot, so a
        // nested class keeps its $ form, e.g. EmailListenerTest$TwoOfThreeFail.failsOnValue. Other
        // sources fall back to the display name.
        String caseName = testIdentifier.getSource()
                .filter(MethodSource.class::isInstance)
                .map(MethodSource.class::cast)
                .map(source -> StrUtil.subAfter(source.getClassName(), '.', true) + "." + source.getMethodName())
                .orElse(testIdentifier.getDisplayName());
        return caseName + "<br>";
    }

    /**
     * 堆栈信息转为HTML，每个异常最多展示maxLines行，之后依次展示Suppressed和Caused by
     */
    public String getStackTrace(Throwable throwable, int maxLines) {
        StringBuilder html = new StringBuilder();
        // The identity set treats two equal but distinct throwables as different and catches loops
        // in the cause or suppressed chain.
        appendStackTrace(html, null, throwable, "", "", maxLines, Collections.newSetFromMap(new IdentityHashMap<>()));
        return html.toString();
    }

    private void appendStackTrace(StringBuilder html, StackTraceElement[] parentTrace, Throwable throwable,
                                  String caption, String indentation, int maxLines, Set<Throwable> seen) {
        // A throwable already rendered is printed again only as a circular-reference marker, which
        // ends the recursion.
        if (!seen.add(throwable)) {
            html.append(indentation).append(Constant.TAB).append("[").append(CIRCULAR).append(HtmlUtil.escape(throwable.toString())).append("]<br>");
            return;
        }
        StackTraceElement[] trace = throwable.getStackTrace();
        // The top-level throwable gets no header line here; only nested ones get their caption
        // plus their toString.
        if (parentTrace != null) {
            html.append(indentation).append(caption).append(HtmlUtil.escape(throwable.toString())).append("<br>");
        }
        // 与上层异常相同的栈帧不再重复展示
        int distinct = trace.length;
        // Frames are compared from the end of both traces; e.g. a 10-frame cause whose last 6
        // frames equal the parent's last 6 keeps 4 distinct frames.
        if (parentTrace != null) {
            int p = parentTrace.length - 1;
            while (distinct > 0 && p >= 0 && trace[distinct - 1].equals(parentTrace[p])) {
                distinct--;
                p--;
            }
        }
        int lines = Math.min(distinct, maxLines);
        for (int i = 0; i < lines; i++) {
            html.append(indentation).append(Constant.DOUBLE_TAB).append(HtmlUtil.escape(trace[i].toString())).append("<br>");
        }
        // Compared with the full trace length, so the marker also appears when only shared frames
        // were trimmed.
        if (lines < trace.length) {
            html.append(indentation).append(Constant.DOUBLE_TAB).append("[...]<br>");
        }
        // Suppressed throwables come before the cause, as in Throwable.printStackTrace; each
        // recursion passes this trace as the parent to trim against.
        for (Throwable suppressed : throwable.getSuppressed()) {
            appendStackTrace(html, trace, suppressed, SUPPRESSED, indentation + Constant.TAB, maxLines, seen);
        }
        if (throwable.getCause() != null) {
            appendStackTrace(html, trace, throwable.getCause(), CAUSED_BY, indentation, maxLines, seen);
        }
    }
}
