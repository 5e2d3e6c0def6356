package shopstub;

import shopstub.Model.CouponDef;
import shopstub.Model.Product;
import shopstub.Model.Provider;
import shopstub.Model.User;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the shop's back end: the store (provider) header and following stores (Model.User#followedProviders,
 * Model.Provider#followQuantity). Counts: new = listed within Store#newArrivalDays, hot = sold at least
 * {@link #HOT_SOLD} times, super deal = at least {@link #SUPER_DEAL} off.
 */
public final class StoreApi {

    public static final int HOT_SOLD = 500;
    public static final BigDecimal SUPER_DEAL = new BigDecimal("0.30");

    private StoreApi() {
    }

    public static void register(ShopServer s) {
        s.route(ShopServer.API, "/provider/get-provider-info", StoreApi::providerInfo);
        s.route(ShopServer.API, "/user/add-followed-provider", StoreApi::addFollowed);
        s.route(ShopServer.API, "/user/delete-followed-provider", StoreApi::deleteFollowed);
        s.route(ShopServer.API, "/user/list-followed-providers", StoreApi::listFollowed);
    }

    static List<Product> storeProducts(Store store, String providerId) {
        List<Product> out = new ArrayList<>();
        for (Product p : store.products) {
            if (providerId.equals(p.providerId) && p.onSale) {
                out.add(p);
            }
        }
        return out;
    }

    static int newProducts(Store store, String providerId) {
        int n = 0;
        for (Product p : storeProducts(store, providerId)) {
            if (Views.newArrival(store, p)) {
                n++;
            }
        }
        return n;
    }

    static Provider need(Req req) {
        String id = req.need("providerId");
        Provider p = req.store.provider(id);
        if (p == null) {
            throw new ApiError("No such store: " + id);
        }
        return p;
    }

    static JsonMap info(Req req, Provider p) {
        int hot = 0;
        int superDeal = 0;
        for (Product x : storeProducts(req.store, p.id)) {
            if (x.soldQuantity >= HOT_SOLD) {
                hot++;
            }
            BigDecimal[] r = Store.priceRange(x);
            if (new BigDecimal(Views.discount(r[0], r[2])).compareTo(SUPER_DEAL) >= 0) {
                superDeal++;
            }
        }
        User u = req.user();
        return JsonMap.of(
                "id", p.id,
                "shopName", p.shopName,
                "title", p.title,
                "description", p.description,
                "slogan", p.slogan,
                "logo", Views.snapshot(p.logo),
                "shopBackground", Views.snapshot(p.shopBackground),
                "coupons", coupons(req.store, p),
                "followQuantity", p.followQuantity,
                "hotProductQuantity", hot,
                "newProductQuantity", newProducts(req.store, p.id),
                "superDealProductQuantity", superDeal,
                "selfSupport", p.selfSupport,
                "followed", u != null && u.followedProviders.contains(p.id));
    }

    /**
     * The store's shown coupons as its header reads them: the code and the discount as a fraction ("0.15"), so only
     * percent coupons that have not expired.
     */
    static List<JsonMap> coupons(Store store, Provider p) {
        List<JsonMap> out = new ArrayList<>();
        for (Map<String, String> c : p.coupons) {
            CouponDef def = store.couponByCode(c.get("code"));
            if (def != null && def.discountType == 1 && def.expiredTime > store.now()) {
                out.add(JsonMap.of("code", def.code, "discount", def.percentDiscount));
            }
        }
        return out;
    }

    static Object providerInfo(Req req) {
        return JsonMap.of("providerInfo", info(req, need(req)));
    }

    /** Adds the store to the user's followed stores (once) and counts the follower. */
    static void follow(Store store, User u, Provider p) {
        if (!u.followedProviders.contains(p.id)) {
            u.followedProviders.add(p.id);
            p.followQuantity++;
        }
    }

    static void unfollow(Store store, User u, Provider p) {
        if (u.followedProviders.remove(p.id)) {
            p.followQuantity = Math.max(0, p.followQuantity - 1);
        }
    }

    static Object addFollowed(Req req) {
        User u = req.requireUser();
        Provider p = need(req);
        follow(req.store, u, p);
        return JsonMap.of("followed", true, "followQuantity", p.followQuantity,
                "followedProviderQuantity", u.followedProviders.size());
    }

    static Object deleteFollowed(Req req) {
        User u = req.requireUser();
        Provider p = need(req);
        unfollow(req.store, u, p);
        return JsonMap.of("followed", false, "followQuantity", p.followQuantity,
                "followedProviderQuantity", u.followedProviders.size());
    }

    /** The stores the user follows, latest first, paged. */
    static Object listFollowed(Req req) {
        User u = req.requireUser();
        List<String> ids = new ArrayList<>(u.followedProviders);
        Collections.reverse(ids);
        List<JsonMap> all = new ArrayList<>();
        for (String id : ids) {
            Provider p = req.store.provider(id);
            if (p != null) {
                all.add(info(req, p));
            }
        }
        return JsonMap.of("providers", req.page(all), "total", all.size());
    }
}
