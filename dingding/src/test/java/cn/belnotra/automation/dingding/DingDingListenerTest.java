/*
 * Verifies that running a test class through a fresh JUnit launcher posts a text notification to a
 * local HTTP receiver only when some test fails. A JDK HttpServer on port 18931 stands in for the
 * robot endpoint and records each request body. Recorded bodies are cleared before each test, and
 * the two nested classes are the fixtures whose results drive the message.
 */
package cn.belnotra.automation.dingding;

import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.platform.launcher.core.LauncherFactory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;
import static org.junit.platform.engine.discovery.DiscoverySelectors.selectClass;
import static org.junit.platform.launcher.core.LauncherDiscoveryRequestBuilder.request;

class DingDingListenerTest {
    /**
     * Written by the server's handler thread and read by the test thread, hence a thread-safe
     * list.
     */
    static final List<String> received = new CopyOnWriteArrayList<>();
    static HttpServer server;

    static class OneOfTwoFails {
        @Test
        void passes() {
        }

        @Test
        void fails() {
            fail("boom");
        }
    }

    static class AllPass {
        @Test
        void passes() {
        }
    }

    @BeforeAll
    static void startReceiver() throws Exception {
        server = HttpServer.create(new InetSocketAddress("localhost", 18931), 0);
        server.createContext("/robot/send", exchange -> {
            received.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // Replies with errcode 0 and a matching Content-Length before closing the exchange.
            byte[] answer = "{\"errcode\":0,\"errmsg\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
    }

    @AfterAll
    static void stopReceiver() {
        server.stop(0);
    }

    @BeforeEach
    void clear() {
        received.clear();
    }

    static void run(Class<?> testClass) {
        // Each call builds a new launcher and runs only the selected class.
        LauncherFactory.create().execute(request().selectors(selectClass(testClass)).build());
    }

    // mobiles holds a duplicate, a 10-digit and a " 137…" entry: only distinct 11-digit numbers are kept
    @Test
    void failedRunSendsTextMessageWithPassRateAndAtList() {
        run(OneOfTwoFails.class);
        assertEquals(1, received.size());
        JSONObject body = JSONUtil.parseObj(received.get(0));
        assertEquals("text", body.getStr("msgtype"));
        // 1 failure out of 2 tests gives a 50% pass rate; the text ends with a space after the
        // last @mobile.
        assertEquals("请注意，有1个用例失败，通过率50% @13800000000 @13900000000 ", body.getByPath("text.content"));
        assertEquals(List.of("13800000000", "13900000000"), body.getByPath("at.atMobiles", List.class));
        // Only the listed mobiles are mentioned; the message does not mention everyone.
        assertEquals(false, body.getByPath("at.isAtAll"));
    }

    @Test
    void passingRunSendsNothing() {
        run(AllPass.class);
        assertTrue(received.isEmpty());
    }
}
