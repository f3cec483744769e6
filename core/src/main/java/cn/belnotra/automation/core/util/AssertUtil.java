/*
 * Adds JSON-path assertions to JUnit's Assertions; because this class extends it, fail, assertTrue
 * and assertEquals are called directly. The String and Map overloads parse the JSON once, keeping
 * null values. They hand each path and expected value to the JSON overload, which looks up the
 * path and attaches the pretty-printed JSON to the Allure report when a check fails.
 */
package cn.belnotra.automation.core.util;

import cn.hutool.json.JSON;
import cn.hutool.json.JSONNull;
import cn.hutool.json.JSONUtil;
import cn.hutool.log.Log;
import cn.hutool.log.LogFactory;
import cn.belnotra.automation.core.annotation.TimeCost;

import io.qameta.allure.Allure;
import io.qameta.allure.Step;

import java.util.Map;
import java.util.function.Supplier;

import org.apiguardian.api.API;
import org.junit.jupiter.api.Assertions;

/**
 * 断言工具类
 *
 */
@TimeCost
@API(status = API.Status.MAINTAINED, since = "1.0")
public class AssertUtil extends Assertions {
   private static final Log log = LogFactory.get();

    public static void assertByJSONPath(String jsonPath, Object expected, String json) {
        JSON parse = JSONUtil.parseObj(json, false);
        assertByJSONPath(jsonPath, expected, parse);

    }

    @Step("JSONPath校验")
    public static void assertByJSONPath(String jsonPath, Object expected, JSON json) {
        Object object = JSONUtil.getByPath(json, jsonPath);

        // Parsing keeps nulls, so a field set to null comes back as JSONNull; a null here means
        // the path matched nothing.
        if (object == null) {
            String message = "JSONPath = " + jsonPath + "，期望值 = " + expected + "，未找到对应的元素";
            Allure.attachment(message, json.toStringPretty());
            fail(message);
        } else {
            String message = "JSONPath = " + jsonPath + "，期望值 = " + expected + "，实际值 = " + object;
            if (object instanceof JSONNull){
                // JSONNull单独用equals比较
                assertTrue(object.equals(expected));
            }else{
                // The supplier runs only when assertEquals fails, so the attachment is added only
                // on failure.
                Supplier<String> failMessage = ()-> {
                    Allure.attachment(message, json.toStringPretty());
                    return "JSONPath = " + jsonPath ;
                };
                assertEquals(expected, object,failMessage);
            }
            log.debug(message);
        }
    }

    public static void assertByJSONPath(Map<String, Object> jsonPathMap, String json) {
        JSON parse = JSONUtil.parseObj(json, false);
        // fail throws, so the first mismatched entry stops the remaining entries.
        for (Map.Entry<String, Object> entry : jsonPathMap.entrySet()) {
            assertByJSONPath(entry.getKey(), entry.getValue(), parse);
        }
    }
}
