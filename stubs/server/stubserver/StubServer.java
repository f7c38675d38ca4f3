package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend: the JDK's HTTP server on 127.0.0.1 at a free port, one in-memory Store,
 * one handler class per area registering its paths. start() also points the app at it
 * (system property clothjxc.baseURL, read by Config).
 */
public class StubServer {
    /** One endpoint: reads the request, returns the reply body (a String as is, anything else as JSON). */
    public interface Route {
        Object handle(Req req) throws Exception;
    }

    private static final Map<String, Route> routes = new HashMap<>();
    private static HttpServer server;
    private static String baseUrl;

    public static void route(String path, Route route) {
        routes.put(path, route);
    }

    public static synchronized String start() throws IOException {
        if (server == null) {
            AccountApi.register();
            ShopApi.register();
            LoginApi.register();
            HomeApi.register();
            PurchaseApi.register();
            StockApi.register();
            SalesApi.register();
            StatisticsApi.register();
            VShopApi.register();
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", StubServer::serve);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
            baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        }
        System.setProperty("clothjxc.baseURL", baseUrl);
        return baseUrl;
    }

    public static String baseUrl() {
        return baseUrl;
    }

    private static void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Route route = routes.get(path);
        int status = 200;
        byte[] body;
        String type = "application/json; charset=utf-8";
        try {
            if (route == null) {
                status = 404;
                body = ("no such path: " + path).getBytes(StandardCharsets.UTF_8);
            } else {
                Object out = route.handle(new Req(ex));
                if (out instanceof byte[]) {
                    body = (byte[]) out;
                    type = "application/octet-stream";
                } else {
                    body = (out instanceof String ? (String) out : Json.GSON.toJson(out)).getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** Runs the server alone until killed: java stubserver.StubServer */
    public static void main(String[] args) throws Exception {
        System.out.println(start());
    }
}
