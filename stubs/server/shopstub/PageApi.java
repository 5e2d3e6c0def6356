package shopstub;

import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the shop's back end: the H5 (web) pages on m.shop.example, m.store.example, m.shopsite.example and
 * m.shop-app.example. Any GET there gets a plain HTML page titled after its path (e.g. /order/track/12 →
 * "Order track 12") that lists the query parameters; the PayPal pages are {@link PayApi}'s.
 */
public final class PageApi {

    public static final String[] HOSTS = {ShopServer.H5, "m.store.example", "m.shopsite.example", "m.shop-app.example"};

    private PageApi() {
    }

    public static void register(ShopServer s) {
        for (String host : HOSTS) {
            s.routePrefix(host, "/", PageApi::page);
        }
    }

    /** "/terms-of-use" → "Terms of use"; "/order/track/12" → "Order track 12"; "/" → the host. */
    static String title(String host, String path) {
        String words = path.replaceAll("[/_-]+", " ").trim();
        if (words.isEmpty()) {
            return host;
        }
        return words.substring(0, 1).toUpperCase(Locale.ROOT) + words.substring(1);
    }

    static Object page(Req req) {
        String title = title(req.host, req.path);
        StringBuilder body = new StringBuilder();
        body.append("<p id=\"page\">").append(PayApi.esc(req.host + req.path)).append("</p>\n");
        body.append("<ul id=\"query\">\n");
        for (Map.Entry<String, String> e : req.params.entrySet()) {
            body.append("<li><b>").append(PayApi.esc(e.getKey())).append("</b>: ").append(PayApi.esc(e.getValue()))
                    .append("</li>\n");
        }
        body.append("</ul>\n");
        body.append("<p><a id=\"back\" href=\"javascript:js2android.returnToNative()\">Back to the app</a></p>\n");
        return PayApi.page(title, body.toString(), null);
    }
}
