/*
 * Stand-in for the analytics server, which can't be had: a small HTTP server on loopback. It
 * answers /config and /action with the documents its starter hands it, answers every other path
 * (event uploads, pings) with an empty 200, and keeps every request it got.
 */
package analyticsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

public class AnalyticsServer {

    /**
     * One request as it arrived: its method, its path with the query, and its body as sent.
     */
    public static class Request {
        public final String method;
        public final String path;
        public final String body;

        Request(String method, String path, String body) {
            this.method = method;
            this.path = path;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + (body.isEmpty() ? "" : " " + body);
        }
    }

    private final HttpServer server;
    private final List<Request> requests = new ArrayList<Request>();
    private volatile String config = "{}";
    private volatile String action = "<response></response>";

    /**
     * Starts at once on 127.0.0.1 and port, or a free port for 0.
     */
    public AnalyticsServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
                String path = exchange.getRequestURI().toString();
                synchronized (requests) {
                    requests.add(new Request(exchange.getRequestMethod(), path, body));
                }
                String answer = path.startsWith("/config") ? config : path.startsWith("/action") ? action : "";
                byte[] bytes = answer.getBytes("UTF-8");
                exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
    }

    /**
     * The address to hand the library's server setting, such as "http://127.0.0.1:41234".
     */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public List<Request> getRequests() {
        synchronized (requests) {
            return new ArrayList<Request>(requests);
        }
    }

    public void stop() {
        server.stop(0);
    }
}
