package shopstub;

import com.sun.net.httpserver.HttpExchange;
import shopstub.Model.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the shop's back end: one request as a handler sees it. Parameters come from the query and the
 * x-www-form-urlencoded or multipart body; the session comes from the {@code sid} cookie; every price the server
 * emits goes through {@link #price} so that it follows the session's currency.
 */
public class Req {

    /** A part of a multipart body. */
    public static class Part {
        public String name;
        public String filename;
        public String contentType;
        public byte[] data;

        public String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    public final ShopServer server;
    public final Store store;
    public final HttpExchange exchange;
    /** Original host, e.g. api.shop.example. */
    public final String host;
    /** Path below the host, starting with '/'. */
    public final String path;
    public final String method;
    public final Map<String, String> params = new LinkedHashMap<>();
    public final Map<String, Part> parts = new LinkedHashMap<>();
    public final byte[] body;

    private Session session;
    private boolean sessionTouched;

    Req(ShopServer server, HttpExchange ex, String host, String path) throws IOException {
        this.server = server;
        this.store = server.store();
        this.exchange = ex;
        this.host = host;
        this.path = path;
        this.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        parseUrlEncoded(ex.getRequestURI().getRawQuery());
        this.body = readAll(ex.getRequestBody());
        String ct = header("Content-Type");
        if (ct != null && ct.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
            parseMultipart(ct);
        } else if (body.length > 0 && (ct == null || ct.toLowerCase(Locale.ROOT).contains("x-www-form-urlencoded"))) {
            parseUrlEncoded(new String(body, StandardCharsets.UTF_8));
        }
    }

    // ------------------------------------------------------------------ parameters

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /** A parameter or null. */
    public String param(String name) {
        return params.get(name);
    }

    /** A parameter, {@code def} when absent or empty. */
    public String param(String name, String def) {
        String v = params.get(name);
        return v == null || v.isEmpty() ? def : v;
    }

    public int intParam(String name, int def) {
        String v = params.get(name);
        try {
            return v == null || v.trim().isEmpty() ? def : (int) Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public boolean boolParam(String name) {
        return "true".equalsIgnoreCase(params.get(name)) || "1".equals(params.get(name));
    }

    /** A required parameter; missing → error reply. */
    public String need(String name) {
        String v = params.get(name);
        if (v == null || v.trim().isEmpty()) {
            throw new ApiError("missing parameter " + name);
        }
        return v.trim();
    }

    /** Page number (1-based) and size. */
    public int pageNumber() {
        return Math.max(1, intParam("pageNumber", 1));
    }

    public int pageSize() {
        return Math.max(1, intParam("pageSize", 20));
    }

    /** The requested page of a list. */
    public <T> List<T> page(List<T> all) {
        int from = (pageNumber() - 1) * pageSize();
        if (from >= all.size()) {
            return new java.util.ArrayList<>();
        }
        return new java.util.ArrayList<>(all.subList(from, Math.min(all.size(), from + pageSize())));
    }

    public Part part(String name) {
        return parts.get(name);
    }

    // ------------------------------------------------------------------ session / user

    /** The session of the sid cookie; a new one when the request has none (sent back as Set-Cookie). */
    public Session session() {
        if (session == null) {
            String sid = cookie("sid");
            session = sid == null ? null : store.sessions.get(sid);
            if (session == null) {
                session = new Session();
                session.id = store.newToken();
                store.sessions.put(session.id, session);
            }
        }
        sessionTouched = true;
        return session;
    }

    boolean sessionTouched() {
        return sessionTouched;
    }

    /** The logged-in user or null. */
    public User user() {
        String uid = session().userId;
        return uid == null ? null : store.user(uid);
    }

    /** The logged-in user; otherwise the "need to login" error reply. */
    public User requireUser() {
        User u = user();
        if (u == null) {
            throw ApiError.needLogin();
        }
        return u;
    }

    /** Ties the session to the user (login / register); a guest cart joins the user's cart. */
    public void login(User u) {
        Session s = session();
        s.userId = u.id;
        if (u.currency != null) {
            s.currency = u.currency;
        } else if (s.currency != null) {
            u.currency = s.currency;
        }
        List<CartLine> guest = store.carts.remove("guest:" + s.id);
        if (guest != null) {
            List<CartLine> mine = store.cart(u.id);
            for (CartLine g : guest) {
                FlashDeal f = g.flashId == null ? null : store.flashDeal(g.flashId);
                if (f != null && f.takenBy.remove("guest:" + s.id)) {
                    f.takenBy.add(u.id); // the grabbed slot now belongs to the user
                }
                CartLine same = null;
                for (CartLine m : mine) {
                    if (m.skuId.equals(g.skuId) && m.flashId == null && g.flashId == null) {
                        same = m;
                    }
                }
                if (same != null) {
                    same.quantity += g.quantity;
                } else {
                    mine.add(g);
                }
            }
        }
    }

    /** Key of the current cart: the user id, or "guest:" + sid. */
    public String cartOwner() {
        User u = user();
        return u != null ? u.id : "guest:" + session().id;
    }

    public List<CartLine> cart() {
        return store.cart(cartOwner());
    }

    public String cookie(String name) {
        List<String> all = exchange.getRequestHeaders().get("Cookie");
        if (all == null) {
            return null;
        }
        for (String h : all) {
            for (String pair : h.split(";")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).trim().equals(name)) {
                    return pair.substring(eq + 1).trim();
                }
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ currency

    /** The session's currency (the user's choice, else the shop default). */
    public Currency currency() {
        Session s = session();
        Currency c = s.currency == null ? null : store.currency(s.currency);
        if (c == null) {
            c = store.currency(store.defaultCurrency);
        }
        if (c == null) {
            c = new Currency();
            c.code = "USD";
            c.name = "USD";
            c.symbol = "US $";
            c.rate = 1;
        }
        return c;
    }

    public String symbol() {
        return currency().symbol;
    }

    /** A base-currency amount converted to the session's currency, as a plain string with 2 decimals. */
    public String price(BigDecimal base) {
        if (base == null) {
            return null;
        }
        return Store.money(base.multiply(BigDecimal.valueOf(currency().rate)));
    }

    /** A base-currency numeric string converted to the session's currency (null stays null). */
    public String price(String base) {
        return base == null ? null : price(Store.num(base));
    }

    // ------------------------------------------------------------------ parsing

    private void parseUrlEncoded(String s) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private void parseMultipart(String contentType) {
        String boundary = null;
        for (String p : contentType.split(";")) {
            p = p.trim();
            if (p.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                boundary = p.substring(9).replace("\"", "");
            }
        }
        if (boundary == null) {
            return;
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int headersStart = indexOf(body, "\r\n".getBytes(StandardCharsets.ISO_8859_1), start) + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (headersStart < 2 || headersEnd < 0) {
                break;
            }
            int next = indexOf(body, delim, headersEnd + 4);
            if (next < 0) {
                break;
            }
            int dataEnd = next - 2; // CRLF before the delimiter
            Part part = new Part();
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase(Locale.ROOT);
                if (lower.startsWith("content-disposition:")) {
                    part.name = attribute(line, "name");
                    part.filename = attribute(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    part.contentType = line.substring(13).trim();
                }
            }
            part.data = java.util.Arrays.copyOfRange(body, headersEnd + 4, Math.max(headersEnd + 4, dataEnd));
            if (part.name != null) {
                parts.put(part.name, part);
                if (part.filename == null) {
                    params.put(part.name, part.text());
                }
            }
            pos = next;
        }
    }

    private static String attribute(String header, String name) {
        for (String p : header.split(";")) {
            p = p.trim();
            if (p.startsWith(name + "=")) {
                return p.substring(name.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
