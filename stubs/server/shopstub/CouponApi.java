package shopstub;

import shopstub.Model.CouponDef;
import shopstub.Model.Provider;
import shopstub.Model.User;
import shopstub.Model.UserCoupon;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the shop's back end: /promotion/coupon/* lists of the user's coupons (Store#userCoupons joined with
 * their definitions in Store#coupons): available (uses left, not expired), expired (uses left, past the end) and used
 * out (no use left).
 */
public final class CouponApi {

    private CouponApi() {
    }

    public static void register(ShopServer s) {
        s.route(ShopServer.API, "/promotion/coupon/list-available-coupons", req -> list(req, "available"));
        s.route(ShopServer.API, "/promotion/coupon/list-expired-coupons", req -> list(req, "expired"));
        s.route(ShopServer.API, "/promotion/coupon/list-use-out-coupons", req -> list(req, "useOut"));
    }

    static Object list(Req req, String which) {
        User u = req.requireUser();
        long now = req.store.now();
        List<JsonMap> out = new ArrayList<>();
        for (UserCoupon uc : req.store.userCoupons) {
            CouponDef def = req.store.coupon(uc.couponId);
            // the app shows a coupon's amounts as money: a percent one (a typed store code) is not listed
            if (!u.id.equals(uc.userId) || def == null || def.discountType == 1) {
                continue;
            }
            String state = uc.leftUseTimes <= 0 ? "useOut" : now >= def.expiredTime ? "expired" : "available";
            if (state.equals(which)) {
                out.add(coupon(req, uc, def));
            }
        }
        // newest first
        out.sort((a, b) -> Long.compare((Long) b.get("createTime"), (Long) a.get("createTime")));
        return JsonMap.of("coupons", out);
    }

    /** CouponBean of a fixed-amount coupon: amounts in the session's currency. */
    static JsonMap coupon(Req req, UserCoupon uc, CouponDef def) {
        String amount = req.price(def.fixedDiscount);
        Provider creator = def.providerId == null ? null : req.store.provider(def.providerId);
        return JsonMap.of(
                "id", uc.id,
                "description", def.description,
                "createTime", uc.createTime,
                "effictiveTime", def.effictiveTime,
                "expiredTime", def.expiredTime,
                "couponAmount", amount,
                "leftAmount", uc.leftUseTimes > 0 ? amount : req.price("0"),
                "leftUseTimes", uc.leftUseTimes,
                "distributeType", 0,
                "discountTarget", 0,
                "limitOfTotalProductPrice", req.price(def.limitOfTotalProductPrice),
                "limitOfTotalShippingFee", null,
                "limitOfOrderTotalPrice", null,
                "discountType", def.discountType,
                "percentDiscount", def.percentDiscount,
                "fixedDiscount", req.price(def.fixedDiscount),
                "couponDefCreatorId", def.providerId,
                "couponDefCreatorType", creator == null ? "shop" : "provider",
                "creatorName", creator == null ? "Shop" : creator.shopName,
                "canIosUse", true,
                "canAndroidUse", true,
                "canHtmlUse", true,
                "canHtmlMobileUse", true,
                "code", def.code);
    }
}
