/*
 * Runs the nested BrowserTest class through the JUnit launcher, so its whole lifecycle, including
 * anything UIBase does after the tests, finishes before the checks. The outer test then checks
 * that the inner test passed and that exactly two screenshots were written under "logs". It also
 * checks that their numeric suffixes follow the shared counter and that the driver session was
 * ended.
 */
package cn.belnotra.automation.ui;

import cn.belnotra.automation.ui.util.SeleniumScreenShot;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.platform.launcher.core.LauncherFactory;
import org.junit.platform.launcher.listeners.SummaryGeneratingListener;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.platform.engine.discovery.DiscoverySelectors.selectClass;
import static org.junit.platform.launcher.core.LauncherDiscoveryRequestBuilder.request;

class UIBaseTest {
    static File shotDir;

    static class BrowserTest extends UIBase {
        @BeforeAll
        static void openBrowser() {
            // Headless Chromium with hostname resolution pointed at NOTFOUND for every host except
            // localhost, so the page load needs no network.
            ChromeOptions options = new ChromeOptions().setBinary("/usr/bin/chromium").addArguments("--headless",
                    "--no-sandbox", "--disable-gpu", "--disable-background-networking", "--disable-component-update",
                    "--disable-sync", "--no-first-run", "--host-resolver-rules=MAP * ~NOTFOUND , EXCLUDE localhost");
            driver = new ChromeDriver(options);
        }

        @Test
        void takesTwoScreenshots() throws Exception {
            driver.get("data:text/html,<title>belnotra</title><h1>hello</h1>");
            assertEquals("belnotra", driver.getTitle());
            SeleniumScreenShot.screenShot(driver, shotDir.getPath());
            SeleniumScreenShot.screenShot(driver, shotDir.getPath());
        }
    }

    @Test
    void browserScreenshotsAreCountedAndQuitEndsTheSession() throws Exception {
        shotDir = Files.createTempDirectory("se").toFile();
        SummaryGeneratingListener listener = new SummaryGeneratingListener();
        LauncherFactory.create().execute(request().selectors(selectClass(BrowserTest.class)).build(), listener);
        // On failure, the message supplier prints the inner run's failures.
        assertEquals(1, listener.getSummary().getTestsSucceededCount(), () -> listener.getSummary().getFailures().toString());

        String[] names = new File(shotDir, "logs").list();
        // Sorting puts the two names in the order the assertions expect.
        Arrays.sort(names);
        assertEquals(2, names.length);
        // After two shots the counter is two past the first suffix, so the suffixes must be t-2
        // and t-1.
        int first = SeleniumScreenShot.t - 2;
        assertTrue(names[0].matches("se\\d{8}_\\d{6}_" + first + "\\.png"), names[0]);
        assertTrue(names[1].matches("se\\d{8}_\\d{6}_" + (first + 1) + "\\.png"), names[1]);
        // A null session id means the driver was quit after the inner class finished.
        assertNull(((ChromeDriver) UIBase.driver).getSessionId());
    }
}
