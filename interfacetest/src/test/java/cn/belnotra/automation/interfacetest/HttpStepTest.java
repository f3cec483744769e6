/*
 * Drives HttpStep against an in-process echo server on a free port. It checks that GET puts
 * parameters in the query, that POST sends a string body or a form-encoded map, and that the
 * shared headerMap is attached to each request. It also checks that checkHttpResponse accepts a
 * fragment of the response.
 */
package cn.belnotra.automation.interfacetest;

import cn.belnotra.automation.interfacetest.step.HttpStep;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.junit.jupiter.api.Test;
import org.opentest4j.AssertionFailedError;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class HttpStepTest {

    @Test
    void sendsGetAndPostWithHeadersAndChecksTheResponse() throws Exception {
        // Port 0 lets the OS pick a free port, which is read back through getAddress().
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // 回显请求方法、查询串、token请求头和请求体
        server.createContext("/echo", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] answer = (exchange.getRequestMethod() + " " + exchange.getRequestURI().getQuery() + " "
                    + exchange.getRequestHeaders().getFirst("token") + " " + body).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://localhost:" + server.getAddress().getPort() + "/echo";
            HttpStep step = new HttpStep();
            step.headerMap.put("token", "t1");
            HashMap<String, Object> params = new HashMap<>();
            params.put("q", "a b");

            // getQuery() returns the decoded query, so the space appears as is; the empty GET body
            // leaves a trailing space.
            assertEquals("GET q=a b t1 ", step.get(url, params));
            // The CRLF line breaks of the JSON string do not reach the server; the remaining
            // spaces do.
            assertEquals("POST null t1 {  \"a\": 1}", step.post(url, "{\r\n  \"a\": 1\r\n}"));
            String formResponse = step.post(url, params);
            assertEquals("POST null t1 q=a+b", formResponse);

            step.checkHttpResponse("q=a+b", formResponse);
            assertThrows(AssertionFailedError.class, () -> step.checkHttpResponse("missing", formResponse));
        } finally {
            server.stop(0);
        }
    }
}
