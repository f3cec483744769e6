/*
 * Runs fixture classes through the JUnit launcher with stdout captured and checks what each
 * extension prints. DBExtension is expected to print a line for every lifecycle callback,
 * including success, failure with its throwable and a disabled reason. Its class-level callbacks
 * are expected outside the per-test ones. Junit5Extension is expected to print nothing but the
 * disabled reason.
 */
package cn.belnotra.automation.interfacetest;

import cn.belnotra.automation.interfacetest.junit5.DBExtension;
import cn.belnotra.automation.interfacetest.junit5.Junit5Extension;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Disabled;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.platform.launcher.core.LauncherFactory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;
import static org.junit.platform.engine.discovery.DiscoverySelectors.selectClass;
import static org.junit.platform.launcher.core.LauncherDiscoveryRequestBuilder.request;

class ExtensionLoggingTest {

    @ExtendWith(DBExtension.class)
    static class DBExtensionFixture {
        @Test
        void passes() {
        }

        @Test
        void fails() {
            fail("boom");
        }

        @Test
        @Disabled("not ready")
        void disabled() {
        }
    }

    @ExtendWith(Junit5Extension.class)
    static class Junit5ExtensionFixture {
        @Test
        @Disabled("later")
        void disabled() {
        }

        @Test
        void passes() {
        }
    }

    /**
     * Temporarily swaps System.out for an autoflushing UTF-8 stream and restores it in finally, so
     * a launcher failure cannot leave output redirected.
     */
    static String runAndCapture(Class<?> testClass) {
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true, StandardCharsets.UTF_8));
        try {
            LauncherFactory.create().execute(request().selectors(selectClass(testClass)).build());
        } finally {
            System.setOut(out);
        }
        return captured.toString(StandardCharsets.UTF_8);
    }

    @Test
    void dbExtensionPrintsEveryCallback() {
        String printed = runAndCapture(DBExtensionFixture.class);
        // Texts are matched exactly as printed, including their prefixes.
        for (String line : new String[] {"222beforeAll context", "222postProcessTestInstance", "222beforeEach context",
                "222beforeTestExecution context", "222afterTestExecution context", "222afterEach context",
                "testSuccessful context", "222testFailed Throwable = org.opentest4j.AssertionFailedError: boom",
                "222testDisabled reason = not ready", "222afterAll context"}) {
            assertTrue(printed.contains(line), line);
        }
        // indexOf finds first occurrences, so this checks that the first beforeAll precedes the
        // first beforeEach; the next line compares afterEach against afterAll the same way.
        assertTrue(printed.indexOf("222beforeAll") < printed.indexOf("222beforeEach"));
        assertTrue(printed.indexOf("222afterEach") < printed.indexOf("222afterAll"));
    }

    @Test
    void junit5ExtensionPrintsOnlyTheDisabledReason() {
        // strip() drops the trailing line separator; any other output from passes() would break
        // the equality.
        assertEquals("testDisabled reason = later", runAndCapture(Junit5ExtensionFixture.class).strip());
    }
}
