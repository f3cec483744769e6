/*
 * Stand-in for the DingTalk group robot webhook, which can't be reached here.
 * Not part of the toolkit: a small receiver for hand runs of DingDingListener.
 *
 *   java stubs/DingDingRobot.java 18080
 *
 * Listens on 127.0.0.1:PORT, takes the POSTed JSON of any path, prints the message's msgtype,
 * content and at-list, and answers {"errcode":0,"errmsg":"ok"} for a text message with content,
 * or an error code and message otherwise.
 */

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DingDingRobot {

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String msgtype = field(body, "\"msgtype\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");
            String content = field(body, "\"content\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");
            String atMobiles = field(body, "\"atMobiles\"\\s*:\\s*(\\[[^\\]]*\\])");
            String isAtAll = field(body, "\"isAtAll\"\\s*:\\s*(true|false)");
            System.out.println("msgtype = " + msgtype);
            System.out.println("content = " + content);
            System.out.println("at      = " + atMobiles + ", isAtAll = " + isAtAll);
            String answer;
            if (!"text".equals(msgtype)) {
                answer = "{\"errcode\":40008,\"errmsg\":\"unsupported msgtype: " + msgtype + "\"}";
            } else if (content == null || content.isEmpty()) {
                answer = "{\"errcode\":40035,\"errmsg\":\"missing text.content\"}";
            } else {
                answer = "{\"errcode\":0,\"errmsg\":\"ok\"}";
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        System.out.println("DingDingRobot stand-in listening on http://127.0.0.1:" + port + "/");
    }

    private static String field(String json, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(json);
        return matcher.find() ? matcher.group(1).replace("\\\"", "\"").replace("\\\\", "\\") : null;
    }
}
