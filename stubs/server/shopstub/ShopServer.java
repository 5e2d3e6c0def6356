package shopstub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/**
 * Stand-in for the shop's back end: a small HTTP server on 127.0.0.1 answering the app's calls from the in-memory
 * {@link Store}. The app rewrites every shop URL to {@code http://127.0.0.1:PORT/<original host>/<original path>?<query>},
 * so the first path segment is the original host and handlers are routed on (host, path).
 */
public class ShopServer {

    /** Answers one request: returns a {@link JsonMap} (sent in the envelope) or a {@link Reply}; may throw {@link ApiError}. */
    public interface Handler {
        Object handle(Req req) throws Exception;
    }

    /** A raw reply (not JSON-enveloped): status, content type and bytes. */
    public static class Reply {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply text(String s) {
            return new Reply(200, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply html(String s) {
            return new Reply(200, "text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }
    }

    public static final String API = "api.shop.example";
    public static final String PAY = "pay.shop.example";
    public static final String H5 = "m.shop.example";
    public static final String IMG = "img.shop.example";

    /** Every endpoint group: each has a static register(ShopServer). Append new groups here. */
    private static final List<Consumer<ShopServer>> AREAS = Arrays.asList(
            ImageApi::register,
            SysApi::register,
            AccountApi::register,
            CatalogApi::register,
            ProductApi::register,
            CommentApi::register,
            CartApi::register,
            OrderApi::register,
            AddressApi::register,
            WishlistApi::register,
            CouponApi::register,
            NoticeApi::register,
            PromotionApi::register,
            AdvertorialApi::register,
            StoreApi::register,
            PayApi::register,
            PageApi::register
    );

    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final Store store;
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private final List<Object[]> prefixRoutes = new ArrayList<>();
    private HttpServer http;
    private ExecutorService executor;
    /** System property shop.log=true prints each request. */
    private final boolean log = Boolean.getBoolean("shop.log");

    /** A server over the data file named by the system property shop.data. */
    public ShopServer() {
        this(Store.load());
    }

    public ShopServer(Store store) {
        this.store = store;
        for (Consumer<ShopServer> area : AREAS) {
            area.accept(this);
        }
    }

    public Store store() {
        return store;
    }

    /** Routes (host, exact path) to the handler. */
    public void route(String host, String path, Handler h) {
        routes.put(host + path, h);
    }

    /** Routes every path of the host starting with the prefix (longest prefix wins; exact routes first). */
    public void routePrefix(String host, String prefix, Handler h) {
        prefixRoutes.add(new Object[] {host + prefix, h});
        prefixRoutes.sort((a, b) -> ((String) b[0]).length() - ((String) a[0]).length());
    }

    /** A server over the data file named by shop.data, started on 127.0.0.1; port 0 picks a free port. */
    public static ShopServer start(int port) throws IOException {
        return new ShopServer().listen(port);
    }

    /** Starts this server on 127.0.0.1; port 0 picks a free port. */
    public ShopServer listen(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        executor = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "shop-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.start();
        return this;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** http://127.0.0.1:PORT */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        ShopServer s = start(port);
        System.out.println("shop server stand-in on " + s.baseUrl());
    }

    // ------------------------------------------------------------------ dispatch

    /** The handler that answers (host, path), or null. */
    public Handler find(String host, String path) {
        Handler h = routes.get(host + path);
        if (h == null && path.length() > 1 && path.endsWith("/")) {
            h = routes.get(host + path.substring(0, path.length() - 1));
        }
        if (h == null) {
            for (Object[] p : prefixRoutes) {
                if ((host + path).startsWith((String) p[0])) {
                    return (Handler) p[1];
                }
            }
        }
        return h;
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String raw = ex.getRequestURI().getRawPath();
            String rest = raw.startsWith("/") ? raw.substring(1) : raw;
            int slash = rest.indexOf('/');
            String host = (slash < 0 ? rest : rest.substring(0, slash)).toLowerCase();
            String path = slash < 0 ? "/" : java.net.URLDecoder.decode(rest.substring(slash).replace("+", "%2B"), "UTF-8");
            Req req = new Req(this, ex, host, path);
            Object result;
            synchronized (store) {
                Handler h = find(host, path);
                try {
                    if (h == null) {
                        throw new ApiError("no such endpoint: " + host + path);
                    }
                    result = h.handle(req);
                } catch (ApiError e) {
                    result = new JsonMap().withAll(e.extra).with("error", true).with("message", e.getMessage());
                }
                if (result instanceof Map) {
                    result = envelope(req, (Map<?, ?>) result);
                }
            }
            if (log) {
                System.out.println("shop-server " + ex.getRequestMethod() + " " + host + path + " " + req.params
                        + (result instanceof String ? " -> " + result : ""));
            }
            if (req.sessionTouched()) {
                ex.getResponseHeaders().set("Set-Cookie", "sid=" + req.session().id + "; path=/");
            }
            if (result instanceof Reply) {
                Reply r = (Reply) result;
                send(ex, r.status, r.contentType, r.body);
            } else {
                send(ex, 200, "application/json; charset=utf-8", String.valueOf(result).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            String msg = GSON.toJson(JsonMap.of("error", true, "message", "server error: " + e));
            send(ex, 500, "application/json; charset=utf-8", msg.getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** error (false unless set), message ("" unless set) and the session's currencySymbol around the handler's fields. */
    private String envelope(Req req, Map<?, ?> body) {
        JsonMap out = new JsonMap();
        out.put("error", false);
        out.put("message", "");
        for (Map.Entry<?, ?> e : body.entrySet()) {
            out.put(String.valueOf(e.getKey()), e.getValue());
        }
        if (!out.containsKey("currencySymbol")) {
            out.put("currencySymbol", req.symbol());
        }
        return GSON.toJson(out);
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
