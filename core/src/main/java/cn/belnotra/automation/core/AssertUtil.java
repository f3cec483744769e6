/*
 * Asserts values found by JSONPath in a JSON document and fails the JUnit test when a path is
 * missing or its value differs, attaching the pretty-printed document to the Allure report. The
 * String overloads parse once and delegate to the JSON overload, which does the lookup and
 * comparison.
 */
package cn.belnotra.automation.core;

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

@TimeCost
@API(status = API.Status.MAINTAINED, since = "1.0")
public class AssertUtil extends Assertions {
	private static final Log log = LogFactory.get();
	public static org.assertj.db.api.Assertions db = null;

	public static void assertByJSONPath(String jsonPath, Object expected, String json) {
		// Parsing with ignoreNullValue false keeps null members as JSONNull, so the lookup can
		// tell a present null from a missing path.
		JSON parse = JSONUtil.parseObj(json, false);
		assertByJSONPath(jsonPath, expected, parse);
	}

	@Step("JSONPath校验")
	public static void assertByJSONPath(String jsonPath, Object expected, JSON json) {
		Object object = JSONUtil.getByPath(json, jsonPath);
		if (object == null) {
			String message = "JSONPath = " + jsonPath + "，期望值 = " + expected + "，未找到对应的元素";
			Allure.attachment(message, json.toStringPretty());
			fail(message);
		} else {
			String message = "JSONPath = " + jsonPath + "，期望值 = " + expected + "，实际值 = " + object;
			if (object instanceof JSONNull) {
				assertTrue(object.equals(expected));
			} else {
				// JUnit calls this supplier only when the values differ, so the attachment is
				// added only on failure.
				Supplier<String> failMessage = () -> {
					Allure.attachment(message, json.toStringPretty());
					return "JSONPath = " + jsonPath;
				};
				assertEquals(expected, object, failMessage);
			}
			log.debug(message);
		}

	}

	public static void assertByJSONPath(Map<String, Object> jsonPathMap, String json) {
		JSON parse = JSONUtil.parseObj(json, false);
		for (Map.Entry<String, Object> entry : jsonPathMap.entrySet()) {
			// fail throws, so the first mismatch stops the loop and later entries are not checked.
			assertByJSONPath(entry.getKey(), entry.getValue(), parse);
		}
	}

}
