package shopstub;

import shopstub.Model.Currency;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the shop's back end: /sys/* (update check against the data file's latestVersion / minVersion,
 * and the selectable currencies).
 */
public final class SysApi {

    private SysApi() {
    }

    public static void register(ShopServer s) {
        s.route(ShopServer.API, "/sys/check-update", SysApi::checkUpdate);
        s.route(ShopServer.API, "/sys/list-currency-codes", SysApi::currencyCodes);
    }

    static Object checkUpdate(Req req) {
        String version = req.param("version", "0");
        boolean latest = compare(version, req.store.latestVersion) >= 0;
        boolean force = compare(version, req.store.minVersion) < 0;
        return JsonMap.of("versionUpdate", JsonMap.of(
                "latest", latest,
                "forceUpdate", force,
                "latestVersion", req.store.latestVersion,
                "platform", req.param("platform", "android")));
    }

    static Object currencyCodes(Req req) {
        List<JsonMap> list = new ArrayList<>();
        for (Currency c : req.store.currencies) {
            list.add(JsonMap.of("name", c.name != null ? c.name : c.code, "code", c.code, "symbol", c.symbol));
        }
        return JsonMap.of("currencyCodes", list);
    }

    /** Compares dotted version strings numerically ("1.10" > "1.9"). */
    static int compare(String a, String b) {
        String[] x = a.trim().split("[^0-9]+");
        String[] y = b.trim().split("[^0-9]+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }
}
