/*
 * Sends DingDing notifications by serializing a TextMessage to JSON and posting it to the
 * configured webhook. It also turns the comma-separated mobiles setting into a list. Both
 * constants are copied from DingDingConfig when this class initializes, so they hold whatever that
 * class loaded.
 */
package cn.belnotra.automation.dingding.config;

import cn.hutool.http.Header;
import cn.hutool.http.HttpRequest;
import cn.hutool.json.JSONUtil;
import cn.hutool.log.Log;
import cn.hutool.log.LogFactory;
import cn.belnotra.automation.dingding.bo.TextMessage;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class DingDingHelper {
    private static final Log log = LogFactory.get();
    private static final String DING_DING_WEBHOOK_URL = DingDingConfig.dingDingWebhookUrl;
    // 逗号分隔的手机号
    private static final String MOBILES = DingDingConfig.mobiles;

    public static void sendDingDing(String content) {
        TextMessage textMessage = new TextMessage(content, getMobiles());
        String httpBody = JSONUtil.toJsonStr(textMessage);
        log.debug("发送钉钉：{}", httpBody);
        // The response body is only logged at debug level, so an error reply from the webhook does
        // not stop the caller.
        String httpResponse = HttpRequest.post(DING_DING_WEBHOOK_URL)
                .header(Header.CONTENT_TYPE, "application/json")
                .body(httpBody)
                .execute()
                .body();
        log.debug("请求结果：msg = {}", httpResponse);
    }

    public static List<String> getMobiles() {
        // Example: one 11-character entry listed twice plus a 3-character entry yields a
        // one-element list, because the short value is dropped and the duplicate removed.
        String[] mobilesArray = MOBILES.split(",");
        // 只保留11位的手机号并去重
        return Arrays.stream(mobilesArray).filter(str -> str.length() == 11).distinct().collect(Collectors.toList());
    }
}
