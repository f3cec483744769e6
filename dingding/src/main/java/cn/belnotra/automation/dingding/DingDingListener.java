/*
 * Reports JUnit Platform test-plan results to a DingDing group webhook once the whole plan has
 * finished. After the parent listener finalizes its summary, the flag loaded by DingDingConfig
 * decides whether anything is sent. Failed tests and failed containers are counted together and a
 * pass rate is computed. Only when there are failures does DingDingHelper post a text message that
 * @-mentions the configured mobiles.
 */
package cn.belnotra.automation.dingding;

import cn.hutool.log.Log;
import cn.hutool.log.LogFactory;
import cn.belnotra.automation.core.annotation.TimeCost;
import cn.belnotra.automation.dingding.config.DingDingConfig;
import cn.belnotra.automation.dingding.config.DingDingHelper;

import java.text.NumberFormat;
import java.util.List;

import org.junit.platform.launcher.TestPlan;
import org.junit.platform.launcher.listeners.SummaryGeneratingListener;
import org.junit.platform.launcher.listeners.TestExecutionSummary;

public class DingDingListener extends SummaryGeneratingListener {
    private static final Log log = LogFactory.get();

    @TimeCost
    @Override
    public void testPlanExecutionFinished(TestPlan testPlan) {
        // The parent call must come first so that getSummary reflects the completed plan.
        super.testPlanExecutionFinished(testPlan);
        if(DingDingConfig.isSendDingDing){
            TestExecutionSummary summary = super.getSummary();
            // Container failures count as failures too, so a failing class-level setup still
            // triggers a notice.
            long testsFailedCount = summary.getTestsFailedCount() + summary.getContainersFailedCount();
            long testsSucceededCount = summary.getTestsSucceededCount();
            NumberFormat numberFormat = NumberFormat.getInstance();
            numberFormat.setMaximumFractionDigits(2);//设置精确到多少位(其实这里是设置小数点后面的精度)
            // Example: 8 passed and 2 failed gives 8/10*100 = 80, shown as 80; 2 of 3 gives
            // 66.666664, cut to 66.67 by the two-digit cap.
            String passPercent = numberFormat.format((float) testsSucceededCount / (testsFailedCount + testsSucceededCount) * 100);// 成功百分比
            if(testsFailedCount>0){
                List<String> mobiles = DingDingHelper.getMobiles();
                StringBuilder atString = new StringBuilder();
                for (String mob : mobiles) {
                    atString.append("@").append(mob).append(" ");
                }
                String message = "请注意，有" + testsFailedCount + "个用例失败，通过率" + passPercent + "% " + atString;
                DingDingHelper.sendDingDing(message);
            }else{
                log.info("用例失败数量为0，不发送钉钉通知");
            }
        }else{
            log.warn("未找到配置文件belnotra.properties，或者配置文件未配置钉钉参数，或者isSendDingDing设置为false，不发送钉钉通知");
        }
    }
}
