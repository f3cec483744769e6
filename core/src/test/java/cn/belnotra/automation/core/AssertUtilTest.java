/*
 * Exercises AssertUtil.assertByJSONPath against one fixed JSON document: dotted and indexed paths,
 * a wrong value and an absent path both failing, an explicit JSON null, and the map form.
 */
package cn.belnotra.automation.core;

import cn.hutool.json.JSONNull;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.opentest4j.AssertionFailedError;

import static org.junit.jupiter.api.Assertions.assertThrows;

class AssertUtilTest {
    static final String JSON = "{\"name\":\"tom\",\"info\":{\"age\":18,\"tags\":[\"a\",\"b\"]},\"gone\":null}";

    @Test
    void matchesStringNumberAndArrayPaths() {
        AssertUtil.assertByJSONPath("name", "tom", JSON);
        AssertUtil.assertByJSONPath("info.age", 18, JSON);
        AssertUtil.assertByJSONPath("info.tags[1]", "b", JSON);
    }

    @Test
    void failsOnWrongValueAndMissingPath() {
        assertThrows(AssertionFailedError.class, () -> AssertUtil.assertByJSONPath("info.age", 19, JSON));
        assertThrows(AssertionFailedError.class, () -> AssertUtil.assertByJSONPath("info.height", 180, JSON));
    }

    @Test
    void explicitNullIsFoundAndOnlyEqualsNull() {
        // The explicit null at gone is found and equals both JSONNull.NULL and Java null, yet any
        // other value such as "x" fails.
        AssertUtil.assertByJSONPath("gone", JSONNull.NULL, JSON);
        AssertUtil.assertByJSONPath("gone", null, JSON);
        assertThrows(AssertionFailedError.class, () -> AssertUtil.assertByJSONPath("gone", "x", JSON));
    }

    @Test
    void mapFormChecksEveryEntry() {
        AssertUtil.assertByJSONPath(Map.of("name", "tom", "info.age", 18), JSON);
        // One mismatching entry (info.age is 18, not 1) is enough to fail the whole map.
        assertThrows(AssertionFailedError.class, () -> AssertUtil.assertByJSONPath(Map.of("name", "tom", "info.age", 1), JSON));
    }
}
