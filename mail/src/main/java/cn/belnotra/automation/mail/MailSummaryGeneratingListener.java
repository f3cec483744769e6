/*
 * Forwards every launcher event to a JUnit SummaryGeneratingListener that does the counting. It
 * also keeps the TestPlan seen at start, so getSummary can pair the counts with the plan for
 * naming tests.
 */
package cn.belnotra.automation.mail;

import org.junit.platform.engine.TestExecutionResult;
import org.junit.platform.launcher.TestExecutionListener;
import org.junit.platform.launcher.TestIdentifier;
import org.junit.platform.launcher.TestPlan;
import org.junit.platform.launcher.listeners.SummaryGeneratingListener;

/**
 * 收集测试执行结果的监听器，计数交给JUnit的SummaryGeneratingListener完成，
 * 并保留TestPlan，用于在邮件中描述用例
 */
public class MailSummaryGeneratingListener implements TestExecutionListener {
    private final SummaryGeneratingListener summaryListener = new SummaryGeneratingListener();
    private TestPlan testPlan;

    /**
     * Builds a new wrapper on each call; describeTest on it needs testPlanExecutionStarted to have
     * run first, since the plan is null until then.
     */
    public MailTestExecutionSummary getSummary() {
        return new MailTestExecutionSummary(summaryListener.getSummary(), testPlan);
    }

    @Override
    public void testPlanExecutionStarted(TestPlan testPlan) {
        // Both the stored plan and the delegate's counts come from this start event.
        this.testPlan = testPlan;
        summaryListener.testPlanExecutionStarted(testPlan);
    }

    @Override
    public void testPlanExecutionFinished(TestPlan testPlan) {
        // Finishing lets the delegate record the end time that getTimeFinished later reports.
        summaryListener.testPlanExecutionFinished(testPlan);
    }

    @Override
    public void dynamicTestRegistered(TestIdentifier testIdentifier) {
        summaryListener.dynamicTestRegistered(testIdentifier);
    }

    @Override
    public void executionSkipped(TestIdentifier testIdentifier, String reason) {
        summaryListener.executionSkipped(testIdentifier, reason);
    }

    @Override
    public void executionStarted(TestIdentifier testIdentifier) {
        summaryListener.executionStarted(testIdentifier);
    }

    @Override
    public void executionFinished(TestIdentifier testIdentifier, TestExecutionResult testExecutionResult) {
        summaryListener.executionFinished(testIdentifier, testExecutionResult);
    }
}
