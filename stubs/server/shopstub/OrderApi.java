package shopstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import shopstub.Model.*;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the shop's back end: orders. The preview prices the chosen items (shipping by type and country,
 * coupon by user-coupon id or code); placing turns them into an unpaid order (stock reserved, cart lines used up);
 * then listing, showing, cancelling, refund, receipt, delivery address and the pay data of an order.
 */
public final class OrderApi {

    static final String[] STATUS = {"Awaiting payment", "Awaiting shipment", "Shipped", "Completed", "Closed",
            "Refund in process", "Payment processing", "Refund cancelled", "Refunded", "In dispute"};

    private OrderApi() {
    }

    public static void register(ShopServer s) {
        String api = ShopServer.API;
        s.route(api, "/order/get-preview", OrderApi::preview);
        s.route(api, "/order/place-order", OrderApi::placeOrder);
        s.route(api, "/order/list-orders", OrderApi::listOrders);
        s.route(api, "/order/show-order", OrderApi::showOrder);
        s.route(api, "/order/cancel-order", OrderApi::cancel);
        s.route(api, "/order/refund", OrderApi::refund);
        s.route(api, "/order/receipt-confirm", OrderApi::receiptConfirm);
        s.route(api, "/order/update-order-delivery-address", OrderApi::updateAddress);
        s.route(api, "/order/get-pay-info", OrderApi::payInfo);
        s.route(api, "/order/get-pay-info-v-1", OrderApi::payInfoV1);
    }

    // ------------------------------------------------------------------ JSON-in-form

    /** A JSON array of strings (e.g. ["1","2"]); an empty list for blank or broken text. */
    public static List<String> jsonStrings(String json) {
        List<String> out = new ArrayList<>();
        try {
            for (JsonElement e : JsonParser.parseString(json).getAsJsonArray()) {
                out.add(e.getAsString());
            }
        } catch (RuntimeException ignored) {
            // not a JSON array
        }
        return out;
    }

    /** A JSON array of objects with plain values (numbers and strings read alike). */
    static List<Map<String, String>> jsonItems(String json) {
        List<Map<String, String>> out = new ArrayList<>();
        JsonArray arr;
        try {
            arr = JsonParser.parseString(json).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new ApiError("Please choose at least one item.");
        }
        for (JsonElement e : arr) {
            Map<String, String> m = new LinkedHashMap<>();
            JsonObject o = e.getAsJsonObject();
            for (Map.Entry<String, JsonElement> f : o.entrySet()) {
                if (f.getValue().isJsonPrimitive()) {
                    m.put(f.getKey(), f.getValue().getAsString());
                }
            }
            out.add(m);
        }
        return out;
    }

    // ------------------------------------------------------------------ pricing

    /** One priced line. Amounts are in the base currency. */
    static class QLine {
        Product p;
        Sku s;
        int qty;
        BigDecimal unit;
        ShippingMode mode;
        BigDecimal ship;
        String flashId;
        long fsEndTime;
        String userRemark;
        String shareLinkId;
    }

    /** Priced items with coupon outcome. */
    static class Quote {
        final List<QLine> lines = new ArrayList<>();
        Country country;
        BigDecimal productTotal = BigDecimal.ZERO;
        BigDecimal shipTotal = BigDecimal.ZERO;
        BigDecimal discount;
        String userCouponId;
        String couponStatus = "none";
        String couponMessage = "";
        CouponDef couponDef;
        UserCoupon userCoupon;
        List<JsonMap> available = new ArrayList<>();

        BigDecimal orderTotal() {
            return productTotal.add(shipTotal);
        }

        BigDecimal actualPay() {
            BigDecimal pay = orderTotal().subtract(discount == null ? BigDecimal.ZERO : discount);
            return pay.signum() < 0 ? BigDecimal.ZERO : pay;
        }
    }

    /**
     * Prices the items for the user. {@code strict} (placing an order) also checks sale state, stock and the
     * per-user limit. Live flash lines of the cart price their sku at the flash price when hasFlash is set.
     */
    static Quote quote(Req req, User u, List<Map<String, String>> items, Country country, boolean hasFlash,
                       boolean strict) {
        Store store = req.store;
        if (items.isEmpty()) {
            throw new ApiError("Please choose at least one item.");
        }
        Quote q = new Quote();
        q.country = country;
        List<CartLine> flashLines = new ArrayList<>();
        if (hasFlash) {
            for (CartLine l : req.cart()) {
                if (CartApi.flashLive(store, l)) {
                    flashLines.add(l);
                }
            }
        }
        for (Map<String, String> it : items) {
            QLine l = new QLine();
            l.s = store.sku(it.get("skuId"));
            if (l.s == null) {
                throw new ApiError("An item of your order is no longer available.");
            }
            l.p = store.productOfSku(l.s.id);
            try {
                l.qty = (int) Double.parseDouble(it.getOrDefault("quantity", "1"));
            } catch (NumberFormatException e) {
                l.qty = 1;
            }
            if (l.qty < 1) {
                throw new ApiError("Please choose a quantity for " + l.p.title + ".");
            }
            l.unit = Store.num(l.s.finalPrice);
            for (Iterator<CartLine> fi = flashLines.iterator(); fi.hasNext(); ) {
                CartLine f = fi.next();
                if (f.skuId.equals(l.s.id)) {
                    fi.remove();
                    l.flashId = f.flashId;
                    l.fsEndTime = f.fsEndTime;
                    l.unit = Store.num(f.fsPrice);
                    l.qty = 1;
                    break;
                }
            }
            l.mode = Views.mode(store, l.p, it.get("shippingType"));
            BigDecimal perUnit = l.mode == null ? BigDecimal.ZERO : Views.shippingFee(l.mode, country);
            l.ship = perUnit.multiply(BigDecimal.valueOf(l.qty));
            l.userRemark = it.get("userRemark");
            l.shareLinkId = it.get("shareLinkId");
            if (strict) {
                if (!l.p.onSale || l.p.productStatus != 1) {
                    throw new ApiError(l.p.title + " is not on sale any more.");
                }
                if (l.qty > l.s.availableQuantity) {
                    throw new ApiError(l.s.availableQuantity <= 0 ? l.p.title + " is sold out."
                            : "Only " + l.s.availableQuantity + " of " + l.p.title + " left in stock.");
                }
                int limit = l.p.purchaseQuantityPerUserUpperLimit;
                if (limit > 0 && l.flashId == null && bought(store, u, l.p.id) + l.qty > limit) {
                    throw new ApiError("You can buy at most " + limit + " of " + l.p.title + ".");
                }
            }
            q.lines.add(l);
            q.productTotal = q.productTotal.add(l.unit.multiply(BigDecimal.valueOf(l.qty)));
            q.shipTotal = q.shipTotal.add(l.ship);
        }
        // coupons the user holds that fit this order
        long now = store.now();
        for (UserCoupon uc : store.userCoupons) {
            CouponDef def = store.coupon(uc.couponId);
            if (uc.userId.equals(u.id) && uc.leftUseTimes > 0 && def != null && active(def, now)
                    && fits(def, q) == null) {
                q.available.add(JsonMap.of("id", uc.id, "name", def.description,
                        "amount", req.price(discount(def, q))));
            }
        }
        return q;
    }

    /** Units of the product in the user's orders that are not closed. */
    private static int bought(Store store, User u, String productId) {
        int n = 0;
        for (Order o : store.orders) {
            if (u.id.equals(o.userId) && o.status != 4) {
                for (OrderLine l : o.items) {
                    if (l.productId.equals(productId)) {
                        n += l.quantity;
                    }
                }
            }
        }
        return n;
    }

    static boolean active(CouponDef def, long now) {
        return def.effictiveTime <= now && now < def.expiredTime;
    }

    /** Product total of the lines the coupon applies to (not flash lines, coupon-enabled products, its store). */
    static BigDecimal eligible(CouponDef def, Quote q) {
        BigDecimal t = BigDecimal.ZERO;
        for (QLine l : q.lines) {
            if (l.flashId == null && l.p.couponEnable && (def.providerId == null || def.providerId.equals(l.p.providerId))) {
                t = t.add(l.unit.multiply(BigDecimal.valueOf(l.qty)));
            }
        }
        return t;
    }

    /** Why the coupon does not fit the order, or null when it does. */
    static String fits(CouponDef def, Quote q) {
        BigDecimal e = eligible(def, q);
        if (e.signum() <= 0) {
            return "This coupon does not apply to these items.";
        }
        if (e.compareTo(Store.num(def.limitOfTotalProductPrice)) < 0) {
            return "min";
        }
        return null;
    }

    static BigDecimal discount(CouponDef def, Quote q) {
        BigDecimal e = eligible(def, q);
        BigDecimal d = def.discountType == 1
                ? e.multiply(Store.num(def.percentDiscount)).setScale(2, RoundingMode.HALF_UP)
                : Store.num(def.fixedDiscount).min(e);
        return d;
    }

    /**
     * Applies the coupon given by a user-coupon id ("code:..." ids stand for a typed code) or by a code.
     * Sets the quote's coupon outcome; a bad coupon leaves the quote without discount and status "error".
     */
    static void applyCoupon(Req req, User u, Quote q, String userCouponId, String code) {
        Store store = req.store;
        long now = store.now();
        if (userCouponId != null && userCouponId.startsWith("code:")) {
            code = userCouponId.substring(5);
            userCouponId = null;
        }
        CouponDef def = null;
        UserCoupon held = null;
        if (userCouponId != null) {
            for (UserCoupon uc : store.userCoupons) {
                if (uc.id.equals(userCouponId) && uc.userId.equals(u.id)) {
                    held = uc;
                }
            }
            if (held == null || held.leftUseTimes <= 0) {
                couponError(q, "This coupon cannot be used.");
                return;
            }
            def = store.coupon(held.couponId);
        } else if (code != null) {
            def = store.couponByCode(code.trim());
            if (def == null) {
                couponError(q, "Coupon code not found.");
                return;
            }
            boolean usedUp = false;
            for (UserCoupon uc : store.userCoupons) {
                if (uc.userId.equals(u.id) && uc.couponId.equals(def.id)) {
                    if (uc.leftUseTimes > 0) {
                        held = uc;
                    } else {
                        usedUp = true;
                    }
                }
            }
            if (held == null && usedUp) {
                couponError(q, "You have already used this coupon.");
                return;
            }
        } else {
            return;
        }
        if (def == null || now >= def.expiredTime) {
            couponError(q, "This coupon has expired.");
            return;
        }
        if (now < def.effictiveTime) {
            couponError(q, "This coupon cannot be used yet.");
            return;
        }
        String why = fits(def, q);
        if ("min".equals(why)) {
            why = "Spend at least " + req.symbol() + req.price(def.limitOfTotalProductPrice)
                    + " on eligible items to use this coupon.";
        }
        if (why != null) {
            couponError(q, why);
            return;
        }
        q.couponDef = def;
        q.userCoupon = held;
        q.discount = discount(def, q);
        q.userCouponId = held != null ? held.id : "code:" + def.code;
        q.couponStatus = "success";
        q.couponMessage = "Coupon applied: -" + req.symbol() + req.price(q.discount);
    }

    private static void couponError(Quote q, String message) {
        q.couponStatus = "error";
        q.couponMessage = message;
    }

    // ------------------------------------------------------------------ preview / place

    static Object preview(Req req) {
        User u = req.requireUser();
        CartApi.releaseExpired(req.store);
        Country country = AddressApi.shipCountry(req, req.param("countryId", null));
        Quote q = quote(req, u, jsonItems(req.param("items", "[]")), country, req.boolParam("hasFlash"), false);
        applyCoupon(req, u, q, req.param("userCouponId", null), req.param("couponCode", null));
        List<JsonMap> items = new ArrayList<>();
        for (QLine l : q.lines) {
            Provider prov = req.store.provider(l.p.providerId);
            items.add(JsonMap.of(
                    "productId", l.p.id,
                    "skuId", l.s.id,
                    "originPrice", req.price(l.s.originalPrice),
                    "finalPrice", req.price(l.s.finalPrice),
                    "title", l.p.title,
                    "availableQuantity", l.s.availableQuantity,
                    "quantity", l.qty,
                    "purchaseQuantityPerUserUpperLimit", l.flashId != null ? 1 : l.p.purchaseQuantityPerUserUpperLimit,
                    "onSale", l.p.onSale && l.p.productStatus == 1,
                    "couponEnable", l.p.couponEnable && l.flashId == null,
                    "shippingType", l.mode == null ? null : l.mode.type,
                    "fsUnitPrice", l.flashId == null ? null : req.price(l.unit),
                    "snapshotImage", Views.snapshot(l.p.snapshot),
                    "skuAttributes", Views.skuAttrs(l.s.skuAttributes),
                    "deliveryModes", Views.deliveryModes(req, l.p, country),
                    "userRemark", l.userRemark,
                    "providerId", l.p.providerId,
                    "providerName", prov == null ? null : prov.shopName,
                    "shareLinkId", l.shareLinkId));
        }
        JsonMap preview = JsonMap.of(
                "actualPay", req.price(q.actualPay()),
                "orderTotalPrice", req.price(q.orderTotal()),
                "productTotalPrice", req.price(q.productTotal),
                "totalShippingFee", req.price(q.shipTotal),
                "shippableItems", items,
                "availableCoupons", q.available,
                "coupon", q.discount == null ? null : req.price(q.discount),
                "userCouponId", q.userCouponId);
        return JsonMap.of(
                "orderPreview", preview,
                "country", Views.country(country),
                "useCouponResult", JsonMap.of("status", q.couponStatus, "message", q.couponMessage,
                        "useCouponId", q.userCouponId));
    }

    /** The quote's lines and totals into the order; the ordered stock is reserved. */
    static void addLines(Store store, Order o, Quote q, Country country) {
        for (QLine l : q.lines) {
            OrderLine ol = new OrderLine();
            ol.orderSkuMappingId = store.newId();
            ol.productId = l.p.id;
            ol.skuId = l.s.id;
            ol.quantity = l.qty;
            ol.originalPrice = l.s.originalPrice;
            ol.orderPrice = Store.money(l.unit);
            ol.shippingFee = Store.money(l.ship);
            ol.shippingType = l.mode == null ? null : l.mode.type;
            int extra = country == null ? 0 : country.extraDays;
            ol.minDays = l.mode == null ? 0 : l.mode.minDays + extra;
            ol.maxDays = l.mode == null ? 0 : l.mode.maxDays + extra;
            ol.userRemark = l.userRemark;
            ol.shareLinkId = l.shareLinkId;
            ol.flashId = l.flashId;
            o.items.add(ol);
            if (l.flashId != null) {
                o.fsEndTime = o.fsEndTime == 0 ? l.fsEndTime : Math.min(o.fsEndTime, l.fsEndTime);
            }
            l.s.availableQuantity -= l.qty;
            l.p.soldQuantity += l.qty;
            l.p.todaySoldQuantity += l.qty;
        }
        o.productTotalPrice = Store.money(q.productTotal);
        o.totalShippingFee = Store.money(q.shipTotal);
        o.orderTotalPrice = Store.money(q.orderTotal());
        o.actualPay = Store.money(q.actualPay());
    }

    static Object placeOrder(Req req) {
        Store store = req.store;
        User u = req.requireUser();
        CartApi.releaseExpired(store);
        Address a = store.address(req.param("deliveryId", ""));
        if (a == null || !a.userId.equals(u.id)) {
            throw new ApiError("Please choose a shipping address.");
        }
        Country country = store.country(a.countryId);
        Quote q = quote(req, u, jsonItems(req.param("itemInfo", "[]")), country, req.boolParam("hasFlash"), true);
        String couponId = req.param("couponId", null);
        if (couponId != null) {
            applyCoupon(req, u, q, couponId, null);
            if ("error".equals(q.couponStatus)) {
                throw new ApiError(q.couponMessage);
            }
        }
        Order o = new Order();
        o.orderId = store.newId();
        o.serialNo = "SO" + o.orderId;
        o.userId = u.id;
        o.createTime = store.now();
        o.status = 0;
        copyAddress(store, a, o);
        addLines(store, o, q, country);
        if (q.discount != null) {
            o.coupon = Store.money(q.discount);
            UserCoupon uc = q.userCoupon;
            if (uc == null) { // a typed code: remember that this user has used it
                uc = new UserCoupon();
                uc.id = "code-" + store.newId();
                uc.userId = u.id;
                uc.couponId = q.couponDef.id;
                uc.leftUseTimes = 1;
                uc.createTime = store.now();
                store.userCoupons.add(uc);
            }
            uc.leftUseTimes--;
            o.userCouponId = uc.id;
        }
        store.orders.add(o);
        takeFromCart(req, o);
        return JsonMap.of("orderId", o.orderId);
    }

    /** Removes the ordered quantities from the cart (flash lines are used up by their flash order line). */
    static void takeFromCart(Req req, Order o) {
        List<CartLine> cart = req.cart();
        for (OrderLine ol : o.items) {
            int left = ol.quantity;
            for (Iterator<CartLine> it = cart.iterator(); it.hasNext() && left > 0; ) {
                CartLine c = it.next();
                if (!c.skuId.equals(ol.skuId) || (ol.flashId == null) != (c.flashId == null)) {
                    continue;
                }
                int take = Math.min(left, c.quantity);
                c.quantity -= take;
                left -= take;
                if (c.quantity <= 0 || c.flashId != null) {
                    it.remove();
                }
            }
        }
    }

    static void copyAddress(Store store, Address a, Order o) {
        Country c = store.country(a.countryId);
        o.deliveryId = a.deliveryId;
        o.countryId = a.countryId;
        o.country = c == null ? null : c.countryName;
        o.provinceId = a.provinceId;
        o.province = a.province;
        o.cityId = a.cityId;
        o.city = a.city;
        o.recipients = a.recipients;
        o.mobile = a.mobile;
        o.telephone = a.telephone;
        o.postcode = a.postcode;
        o.address = a.address;
    }

    /** Closes an unpaid order: stock, coupon and flash slots go back. */
    static void close(Store store, Order o) {
        o.status = 4;
        for (OrderLine l : o.items) {
            Sku s = store.sku(l.skuId);
            Product p = store.product(l.productId);
            if (s != null) {
                s.availableQuantity += l.quantity;
            }
            if (p != null) {
                p.soldQuantity = Math.max(0, p.soldQuantity - l.quantity);
                p.todaySoldQuantity = Math.max(0, p.todaySoldQuantity - l.quantity);
            }
            if (l.flashId != null) {
                CartApi.releaseFlash(store, l.flashId, o.userId);
            }
        }
        if (o.userCouponId != null) {
            for (Iterator<UserCoupon> it = store.userCoupons.iterator(); it.hasNext(); ) {
                UserCoupon uc = it.next();
                if (uc.id.equals(o.userCouponId)) {
                    if (uc.id.startsWith("code-")) {
                        it.remove();
                    } else {
                        uc.leftUseTimes++;
                    }
                }
            }
        }
    }

    // ------------------------------------------------------------------ views

    /** The OrderDetail / Order shape, amounts in the session's currency. */
    static JsonMap orderJson(Req req, Order o) {
        Store store = req.store;
        Map<String, JsonMap> groups = new LinkedHashMap<>();
        String fsUnitPrice = null;
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        for (OrderLine l : o.items) {
            Product p = store.product(l.productId);
            Sku s = store.sku(l.skuId);
            String providerId = p == null ? "" : p.providerId;
            JsonMap g = groups.get(providerId);
            if (g == null) {
                Provider prov = store.provider(providerId);
                g = JsonMap.of("providerId", providerId, "providerName", prov == null ? null : prov.shopName,
                        "orderItems", new ArrayList<JsonMap>());
                groups.put(providerId, g);
            }
            @SuppressWarnings("unchecked")
            List<JsonMap> items = (List<JsonMap>) g.get("orderItems");
            items.add(JsonMap.of(
                    "orderSkuMappingId", l.orderSkuMappingId,
                    "productId", l.productId,
                    "skuId", l.skuId,
                    "quantity", l.quantity,
                    "originalPrice", req.price(l.originalPrice),
                    "orderPrice", req.price(l.orderPrice),
                    "title", p == null ? "" : p.title,
                    "commented", l.commented,
                    "totalShippingFee", req.price(l.shippingFee),
                    "estimatedArrive", day.format(new Date(o.createTime + l.maxDays * Store.DAY)),
                    "snapshot", p == null ? null : Views.snapshot(p.snapshot),
                    "skuAttributes", Views.skuAttrs(s == null ? null : s.skuAttributes),
                    "shippingType", l.shippingType,
                    "minShippingDays", String.valueOf(l.minDays),
                    "maxShippingDays", String.valueOf(l.maxDays),
                    "userRemark", l.userRemark));
            if (l.flashId != null) {
                fsUnitPrice = req.price(l.orderPrice);
            }
        }
        List<JsonMap> records = new ArrayList<>();
        for (ShippingRecord r : o.shippingRecords) {
            records.add(JsonMap.of("id", r.id, "orderId", o.orderId, "provider", r.provider,
                    "serialNumber", r.serialNumber, "url", r.url, "courierId", r.courierId, "createTime", r.createTime));
        }
        boolean flashRunning = o.status == 0 && o.fsEndTime > store.now();
        return JsonMap.of(
                "orderId", o.orderId,
                "serialNo", o.serialNo,
                "parentOrderId", o.parentOrderId,
                "createTime", o.createTime,
                "status", o.status,
                "statusDescription", o.status >= 0 && o.status < STATUS.length ? STATUS[o.status] : "",
                "deliveryId", o.deliveryId,
                "countryId", o.countryId,
                "country", o.country,
                "provinceId", o.provinceId,
                "province", o.province,
                "cityId", o.cityId,
                "city", o.city,
                "districtId", o.districtId,
                "recipients", o.recipients,
                "mobile", o.mobile,
                "telephone", o.telephone,
                "postcode", o.postcode,
                "address", o.address,
                "currencySymbol", req.symbol(),
                "productTotalPrice", req.price(o.productTotalPrice),
                "totalShippingFee", req.price(o.totalShippingFee),
                "orderTotalPrice", req.price(o.orderTotalPrice),
                "coupon", o.coupon == null ? null : req.price(o.coupon),
                "actualPay", req.price(o.actualPay),
                "paypalExpressPay", o.paypalExpressPay,
                "providerOrderItems", new ArrayList<>(groups.values()),
                "shippingRecords", records,
                "fsCountDown", flashRunning ? o.fsEndTime - store.now() : 0L,
                "fsUnitPrice", flashRunning ? fsUnitPrice : null);
    }

    static Order own(Req req, User u) {
        Order o = req.store.order(req.need("orderId"));
        if (o == null || !u.id.equals(o.userId)) {
            throw new ApiError("Order not found.");
        }
        return o;
    }

    static Object listOrders(Req req) {
        User u = req.requireUser();
        CartApi.releaseExpired(req.store);
        String status = req.param("status", null);
        List<Order> mine = new ArrayList<>();
        for (Order o : req.store.orders) {
            if (u.id.equals(o.userId) && (status == null || status.equals(String.valueOf(o.status)))) {
                mine.add(o);
            }
        }
        mine.sort(Comparator.comparingLong((Order o) -> -o.createTime).thenComparing(o -> o.orderId,
                Comparator.reverseOrder()));
        List<JsonMap> out = new ArrayList<>();
        for (Order o : req.page(mine)) {
            out.add(orderJson(req, o));
        }
        return JsonMap.of("userOrders", out);
    }

    static Object showOrder(Req req) {
        User u = req.requireUser();
        CartApi.releaseExpired(req.store);
        return JsonMap.of("orderDetail", orderJson(req, own(req, u)));
    }

    static Object cancel(Req req) {
        Order o = own(req, req.requireUser());
        if (o.status != 0) {
            throw new ApiError("Only unpaid orders can be cancelled.");
        }
        close(req.store, o);
        return JsonMap.of();
    }

    static Object refund(Req req) {
        Order o = own(req, req.requireUser());
        if (o.status != 1 && o.status != 2) {
            throw new ApiError("A refund can be asked for paid orders that are not completed.");
        }
        o.status = 5;
        o.refundReasonId = req.param("refundReasonId", "0");
        return JsonMap.of();
    }

    static Object receiptConfirm(Req req) {
        Order o = own(req, req.requireUser());
        if (o.status != 2) {
            throw new ApiError("Only shipped orders can be confirmed as received.");
        }
        o.status = 3;
        return JsonMap.of();
    }

    static Object updateAddress(Req req) {
        User u = req.requireUser();
        Order o = own(req, u);
        if ((o.status != 0 && o.status != 1) || o.paypalExpressPay) {
            throw new ApiError("The address of this order can no longer be changed.");
        }
        Address a = req.store.address(req.param("deliveryId", ""));
        if (a == null || !a.userId.equals(u.id)) {
            throw new ApiError("Address not found.");
        }
        copyAddress(req.store, a, o);
        return JsonMap.of();
    }

    // ------------------------------------------------------------------ pay data

    /** Pay lines in the session currency; the last element is {items total, logistics fee, coupon, actualPay}. */
    private static Object[] payData(Req req, Order o) {
        Currency cur = req.currency();
        List<JsonMap> skus = new ArrayList<>();
        BigDecimal items = BigDecimal.ZERO;
        for (OrderLine l : o.items) {
            Product p = req.store.product(l.productId);
            Sku s = req.store.sku(l.skuId);
            StringBuilder name = new StringBuilder(p == null ? l.skuId : p.title);
            if (s != null && !s.skuAttributes.isEmpty()) {
                name.append(" (").append(String.join(", ", s.skuAttributes.values())).append(')');
            }
            BigDecimal unit = new BigDecimal(req.price(l.orderPrice));
            BigDecimal amount = unit.multiply(BigDecimal.valueOf(l.quantity));
            items = items.add(amount);
            skus.add(JsonMap.of("skuName", name.toString(), "skuNo", l.skuId, "quantity", l.quantity,
                    "unitPrice", Store.money(unit), "amount", Store.money(amount), "actualPay", Store.money(amount),
                    "currentyCode", cur.code, "currentyCodeNumber", cur.numericCode));
        }
        BigDecimal fee = new BigDecimal(req.price(o.totalShippingFee));
        BigDecimal coupon = o.coupon == null ? BigDecimal.ZERO : new BigDecimal(req.price(o.coupon));
        BigDecimal pay = items.add(fee).subtract(coupon).max(BigDecimal.ZERO);
        return new Object[] {skus, fee, coupon, pay};
    }

    private static Order unpaid(Req req) {
        CartApi.releaseExpired(req.store);
        Order o = own(req, req.requireUser());
        if (o.status != 0) {
            throw new ApiError(o.status == 4 ? "This order is closed." : "This order has already been paid.");
        }
        return o;
    }

    static Object payInfo(Req req) {
        Order o = unpaid(req);
        Object[] d = payData(req, o);
        return JsonMap.of("payInfo", JsonMap.of(
                "skus", d[0],
                "coupon", Store.money((BigDecimal) d[2]),
                "logisticsFee", Store.money((BigDecimal) d[1]),
                "actualPay", Store.money((BigDecimal) d[3]),
                "currentyCode", req.currency().code));
    }

    static Object payInfoV1(Req req) {
        User u = req.requireUser();
        Order o = unpaid(req);
        Object[] d = payData(req, o);
        Country c = req.store.country(o.countryId);
        String first = u.firstName, last = u.lastName;
        if ((first == null || first.isEmpty()) && o.recipients != null) {
            int sp = o.recipients.trim().lastIndexOf(' ');
            first = sp < 0 ? o.recipients.trim() : o.recipients.trim().substring(0, sp);
            last = sp < 0 ? "" : o.recipients.trim().substring(sp + 1);
        }
        return JsonMap.of("payInfo", JsonMap.of(
                "city", o.city,
                "province", o.province,
                "countryCode", c == null ? null : c.countryCode,
                "mobile", o.mobile,
                "postcode", o.postcode,
                "email", u.account == null ? "" : u.account,
                "recipients", o.recipients,
                "address", o.address,
                "actualPay", Store.money((BigDecimal) d[3]),
                "logisticsFee", Store.money((BigDecimal) d[1]),
                "coupon", Store.money((BigDecimal) d[2]),
                "currencyCodeNumber", req.currency().numericCode,
                "createTime", o.createTime,
                "firstName", first,
                "lastName", last,
                "skus", d[0]));
    }
}
