/*
 * Stand-in for the Aliyun Log Service server, which can't be reached from here. It takes the
 * posts that LOGClient sends (POST /logstores/<logstore>, header x-log-project, a JSON body with
 * __topic__, __source__ and __logs__), keeps and prints each log, and answers 400 to a malformed
 * post. Tests and the example start it in-process; main runs it alone: [port], 18765 by default,
 * the port of the endpoint in src/main/assets/norrovia_config.json.
 */
package standin;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LogServiceStandIn {

    public static final int PORT = 18765;
    private static HttpServer server;
    private static final List<Map<String, String>> received = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
    }

    public static synchronized void start(int port) throws IOException {
        received.clear();
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/logstores/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                int status = 200;
                String answer = "{}";
                try {
                    store(exchange);
                } catch (RuntimeException e) {
                    status = 400;
                    answer = "malformed post: " + e;
                }
                byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(status, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        });
        server.start();
        System.out.println("Log Service stand-in listening on port " + port);
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /**
     * The logs received since start, each with __project__, __logstore__, __topic__, __source__
     * and its contents.
     */
    public static synchronized List<Map<String, String>> received() {
        return new ArrayList<>(received);
    }

    private static void store(HttpExchange exchange) throws IOException {
        String project = exchange.getRequestHeaders().getFirst("x-log-project");
        String logstore = exchange.getRequestURI().getPath().substring("/logstores/".length());
        if (!"POST".equals(exchange.getRequestMethod()) || project == null || logstore.isEmpty()) {
            throw new IllegalArgumentException("POST /logstores/<logstore> with x-log-project expected");
        }
        JsonObject group = Json.parse(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).asObject();
        List<Map<String, String>> logs = new ArrayList<>();
        for (JsonValue logValue : group.get("__logs__").asArray()) {
            Map<String, String> log = new LinkedHashMap<>();
            log.put("__project__", project);
            log.put("__logstore__", logstore);
            log.put("__topic__", group.getString("__topic__", ""));
            log.put("__source__", group.getString("__source__", ""));
            for (JsonObject.Member member : logValue.asObject()) {
                log.put(member.getName(), member.getValue().asString());
            }
            logs.add(log);
        }
        synchronized (LogServiceStandIn.class) {
            for (Map<String, String> log : logs) {
                System.out.println("Log Service stand-in received " + log);
                received.add(log);
            }
        }
    }
}
