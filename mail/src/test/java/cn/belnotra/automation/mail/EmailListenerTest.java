/*
 * End-to-end checks of the mail report. Fixture classes run through a fresh JUnit launcher while a
 * GreenMail SMTP server collects what is sent. A failing run is expected to mail an HTML report to
 * each recipient, while a passing run only prints the summary. Long failure lists are cut to fixed
 * limits, and mail settings without a timeout key still work.
 */
package cn.belnotra.automation.mail;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetupTest;

import cn.belnotra.automation.mail.config.MailHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jakarta.mail.Message;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import org.junit.jupiter.api.RepeatedTest;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;
import org.junit.platform.launcher.core.LauncherFactory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;
import static org.junit.platform.engine.discovery.DiscoverySelectors.selectClass;
import static org.junit.platform.launcher.core.LauncherDiscoveryRequestBuilder.request;

class EmailListenerTest {

    /**
     * The user matches the credentials written into the properties file below.
     */
    @RegisterExtension
    static GreenMailExtension greenMail = new GreenMailExtension(ServerSetupTest.SMTP)
            .withConfiguration(GreenMailConfiguration.aConfig().withUser("robot@example.com", "robot", "secret"));

    static class TwoOfThreeFail {
        @Test
        void passes() {
        }

        @Test
        void failsOnValue() {
            assertEquals(1, 2);
        }

        @Test
        void failsWithCause() {
            throw new IllegalStateException("boom", new IllegalArgumentException("root cause"));
        }
    }

    static class AllPass {
        @Test
        void passes() {
        }
    }

    static class ThirteenFail {
        @RepeatedTest(13)
        void fails() {
            fail("again");
        }
    }

    static void run(Class<?> testClass) {
        LauncherFactory.create().execute(request().selectors(selectClass(testClass)).build());
    }

    static String html(MimeMessage message) throws Exception {
        // The report HTML is expected as the first part of a multipart message.
        return (String) ((MimeMultipart) message.getContent()).getBodyPart(0).getContent();
    }

    @Test
    void failedRunMailsTheReportToEveryRecipient() throws Exception {
        run(TwoOfThreeFail.class);
        MimeMessage[] messages = greenMail.getReceivedMessages();
        // Two recipients give two stored messages, and each carries one TO header listing both
        // addresses.
        assertEquals(2, messages.length);
        assertEquals("自动化测试报告", messages[0].getSubject());
        assertEquals("[qa@example.com, dev@example.com]", Arrays.toString(messages[0].getRecipients(Message.RecipientType.TO)));
        String html = html(messages[0]);
        // Expected cells holding 1, 0 and 2, a pass rate of 1 of 3 = 33.33%, the failing case
        // lines, the failure list, the source, the trace header, the cause and the HTML-escaped
        // assertion message.
        for (String part : new String[] {">1</td>", ">0</td>", ">2</td>", ">33.33%</td>", "TwoOfThreeFail.failsOnValue<br>",
                "TwoOfThreeFail.failsWithCause<br>", "Failures (2):<br>", "TwoOfThreeFail:failsWithCause()<br>",
                "methodName = 'failsWithCause'", "=> java.lang.IllegalStateException: boom<br>",
                "Caused by: java.lang.IllegalArgumentException: root cause<br>", "expected: &lt;1&gt; but was: &lt;2&gt;"}) {
            assertTrue(html.contains(part), part);
        }
    }

    @Test
    void mailIsSentWithoutTheTimeoutKey(@TempDir Path dir) throws Exception {
        // The file has no timeout entry; port 3025 is the GreenMail ServerSetupTest.SMTP port, and
        // the account matches the one registered above.
        Files.writeString(dir.resolve("belnotra.properties"), "isSendMail=true\nmailHost=localhost\nmailPort=3025\n"
                + "mailUsername=robot\nmailPassword=secret\nmailFrom=robot@example.com\nmailTo=qa@example.com\n");
        List<URL> urls = new ArrayList<>(List.of(dir.toUri().toURL()));
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            urls.add(new File(entry).toURI().toURL());
        }
        ClassLoader testLoader = Thread.currentThread().getContextClassLoader();
        // The temp folder comes first and the parent is the platform loader. MailHelper and the
        // application classes it loads are therefore defined anew and find this
        // belnotra.properties before any copy on the test classpath.
        try (URLClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getPlatformClassLoader())) {
            // Set as the context loader too, and restored in finally so later tests keep the
            // original.
            Thread.currentThread().setContextClassLoader(loader);
            Object helper = loader.loadClass(MailHelper.class.getName()).getConstructor().newInstance();
            // Reflection is needed because the MailHelper loaded here is a different class from
            // the one the test compiled against.
            helper.getClass().getMethod("sendMail", String.class, String.class).invoke(helper, "no timeout", "<p>x</p>");
        } finally {
            Thread.currentThread().setContextClassLoader(testLoader);
        }
        assertEquals("no timeout", greenMail.getReceivedMessages()[0].getSubject());
    }

    @Test
    void passingRunPrintsTheSummaryAndSendsNothing() {
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true));
        try {
            run(AllPass.class);
        } finally {
            System.setOut(out);
        }
        assertTrue(captured.toString().contains("1 tests successful"));
        assertEquals(0, greenMail.getReceivedMessages().length);
    }

    @Test
    void manyFailuresAreCutToTheCaseAndTraceLimits() throws Exception {
        run(ThirteenFail.class);
        String html = html(greenMail.getReceivedMessages()[0]);
        // 13 failures, but only 10 case lines, followed by a note counting the remaining 13 - 10 =
        // 3.
        assertEquals(10, html.split("ThirteenFail.fails<br>", -1).length - 1);
        assertTrue(html.contains("...<br>剩余3个失败用例，请直接查看报告。"));
        // Only 2 full traces, each marked by "=> ", with the remaining 13 - 2 = 11 noted.
        assertEquals(2, html.split("=> ", -1).length - 1);
        assertTrue(html.contains("<br>剩余11个失败用例，请直接查看报告。</p>"));
        // The slice from the first "=> " to the second holds one failure. Counting DOUBLE_TAB
        // followed by a lowercase letter counts frame lines but not the "[...]" marker, and the
        // count must equal the default line limit.
        String firstTrace = html.substring(html.indexOf("=> "), html.indexOf("=> ", html.indexOf("=> ") + 3));
        assertEquals(Constant.DEFAULT_MAX_STACKTRACE_LINES, firstTrace.split(Constant.DOUBLE_TAB + "[a-z]", -1).length - 1);
    }
}
