package shopstub;

import shopstub.Model.*;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the shop's back end: the session's shopping cart (a guest cart joins the user's at login), the
 * flash-deal grab (a grabbed sku sits in the cart at the flash price for flashHoldMinutes), the badge counts and the
 * flash-buy timeout notification that gives the flash price / reservation back.
 */
public final class CartApi {

    /** flashRes of /cart/add-flash-item. */
    static final int FLASH_SUCCEED = 0, FLASH_FAILED = 1, FLASH_DONE = 2, FLASH_REFUSED = -1;

    private CartApi() {
    }

    public static void register(ShopServer s) {
        String api = ShopServer.API;
        s.route(api, "/cart/list", CartApi::list);
        s.route(api, "/cart/add-item", CartApi::addItem);
        s.route(api, "/cart/add-flash-item", CartApi::addFlashItem);
        s.route(api, "/cart/remove-item", CartApi::removeItem);
        s.route(api, "/order/list-quantities", CartApi::quantities);
        s.route(api, "/flashbuy/timeout-notification", CartApi::flashTimeout);
    }

    // ------------------------------------------------------------------ flash state

    /** True while the line holds a flash price. */
    public static boolean flashLive(Store store, CartLine l) {
        return l.flashId != null && l.fsEndTime > store.now();
    }

    /** Gives a grabbed flash slot back to its deal. */
    static void releaseFlash(Store store, String flashId, String owner) {
        FlashDeal f = flashId == null ? null : store.flashDeal(flashId);
        if (f != null && f.takenBy.remove(owner)) {
            f.fsLimit++;
        }
    }

    private static void clearFlash(Store store, CartLine l, String owner) {
        releaseFlash(store, l.flashId, owner);
        l.flashId = null;
        l.fsPrice = null;
        l.fsEndTime = 0;
    }

    /** Ends flash holds whose time is up: cart lines go back to the normal price, unpaid flash orders close. */
    public static void releaseExpired(Store store) {
        long now = store.now();
        for (Map.Entry<String, List<CartLine>> e : store.carts.entrySet()) {
            for (CartLine l : e.getValue()) {
                if (l.flashId != null && l.fsEndTime <= now) {
                    clearFlash(store, l, e.getKey());
                }
            }
        }
        for (Order o : store.orders) {
            if (o.status == 0 && o.fsEndTime > 0 && o.fsEndTime <= now) {
                OrderApi.close(store, o);
            }
        }
    }

    // ------------------------------------------------------------------ views

    /** The CartItem shape (ShoppingCartItemBean). */
    static JsonMap item(Req req, CartLine l, Country country) {
        Store store = req.store;
        Product p = store.productOfSku(l.skuId);
        Sku s = store.sku(l.skuId);
        ShippingMode mode = Views.mode(store, p, l.shippingType);
        boolean flash = flashLive(store, l);
        return JsonMap.of(
                "productId", p.id,
                "skuId", s.id,
                "originPrice", req.price(s.originalPrice),
                "finalPrice", req.price(s.finalPrice),
                "title", p.title,
                "availableQuantity", s.availableQuantity,
                "quantity", flash ? 1 : l.quantity,
                "purchaseQuantityPerUserUpperLimit", flash ? 1 : p.purchaseQuantityPerUserUpperLimit,
                "skuAttributes", Views.skuAttrs(s.skuAttributes),
                "deliveryModes", Views.deliveryModes(req, p, country),
                "snapshotImage", Views.snapshot(p.snapshot),
                "shareLinkId", l.shareLinkId,
                "onSale", p.onSale && p.productStatus == 1,
                "couponEnable", p.couponEnable && !flash,
                "shippingType", mode == null ? l.shippingType : mode.type,
                "fsCountDown", flash ? l.fsEndTime - store.now() : 0L,
                "fsUnitPrice", flash ? req.price(l.fsPrice) : null,
                "userRemark", l.userRemark);
    }

    static Object list(Req req) {
        Store store = req.store;
        releaseExpired(store);
        Country country = AddressApi.shipCountry(req, req.param("countryId", null));
        Map<String, JsonMap> byProvider = new LinkedHashMap<>();
        List<CartLine> cart = req.cart();
        for (Iterator<CartLine> it = cart.iterator(); it.hasNext(); ) {
            CartLine l = it.next();
            Product p = store.productOfSku(l.skuId);
            if (p == null) {
                it.remove(); // the sku is gone from the shop
                continue;
            }
            JsonMap group = byProvider.get(p.providerId);
            if (group == null) {
                Provider prov = store.provider(p.providerId);
                group = JsonMap.of("providerId", p.providerId,
                        "providerName", prov == null ? null : prov.shopName,
                        "selfSupport", prov != null && prov.selfSupport,
                        "shoppingCartItems", new ArrayList<JsonMap>());
                byProvider.put(p.providerId, group);
            }
            @SuppressWarnings("unchecked")
            List<JsonMap> items = (List<JsonMap>) group.get("shoppingCartItems");
            items.add(item(req, l, country));
        }
        return JsonMap.of(
                "showExpressPayBtn", !cart.isEmpty(),
                "country", Views.country(country),
                "cart", new ArrayList<>(byProvider.values()));
    }

    static Object addItem(Req req) {
        Store store = req.store;
        String skuId = req.need("skuId");
        int qty = req.intParam("quantity", 1);
        Sku s = store.sku(skuId);
        Product p = store.productOfSku(skuId);
        if (s == null) {
            throw new ApiError("This item is no longer available.");
        }
        if (!p.onSale || p.productStatus != 1) {
            throw new ApiError("This item is not on sale.");
        }
        if (qty < 1) {
            throw new ApiError("Please choose a quantity.");
        }
        List<CartLine> cart = req.cart();
        CartLine line = null;
        for (CartLine l : cart) {
            if (l.skuId.equals(skuId) && l.flashId == null) {
                line = l;
            }
        }
        int total = qty + (line == null ? 0 : line.quantity);
        if (total > s.availableQuantity) {
            throw new ApiError(s.availableQuantity <= 0 ? "This item is sold out."
                    : "Only " + s.availableQuantity + " left in stock.");
        }
        int limit = p.purchaseQuantityPerUserUpperLimit;
        if (limit > 0 && total > limit) {
            throw new ApiError("You can buy at most " + limit + " of this item.");
        }
        if (line == null) {
            line = new CartLine();
            line.skuId = skuId;
            ShippingMode m = Views.mode(store, p, null);
            line.shippingType = m == null ? null : m.type;
            line.addedTime = store.now();
            cart.add(line);
        }
        line.quantity = total;
        return JsonMap.of("quantity", total);
    }

    /** Grabs a flash deal: 0 succeed, 1 failed (not running / none left), 2 already grabbed by this shopper. */
    static Object addFlashItem(Req req) {
        Store store = req.store;
        releaseExpired(store);
        String flashId = req.param("flashId", req.param("skuId", ""));
        FlashDeal f = store.flashDeal(flashId);
        if (f == null) {
            throw new ApiError("This deal does not exist.").with("flashRes", FLASH_REFUSED);
        }
        String owner = req.cartOwner();
        long now = store.now();
        if (f.takenBy.contains(owner)) {
            return JsonMap.of("flashRes", FLASH_DONE);
        }
        Sku s = store.sku(f.skuId);
        if (now < f.fsStartTime || now >= f.fsEndTime || f.fsLimit <= 0 || s == null || s.availableQuantity <= 0) {
            return JsonMap.of("flashRes", FLASH_FAILED);
        }
        f.fsLimit--;
        f.takenBy.add(owner);
        CartLine l = new CartLine();
        l.skuId = f.skuId;
        l.quantity = 1;
        l.flashId = f.id;
        l.fsPrice = f.fsPrice;
        l.fsEndTime = now + store.flashHoldMinutes * Store.MINUTE;
        l.addedTime = now;
        ShippingMode m = Views.mode(store, store.productOfSku(f.skuId), null);
        l.shippingType = m == null ? null : m.type;
        req.cart().add(l);
        return JsonMap.of("flashRes", FLASH_SUCCEED);
    }

    static Object removeItem(Req req) {
        String skuId = req.need("skuId");
        boolean removed = false;
        String owner = req.cartOwner();
        for (Iterator<CartLine> it = req.cart().iterator(); it.hasNext(); ) {
            CartLine l = it.next();
            if (l.skuId.equals(skuId)) {
                if (l.flashId != null) {
                    releaseFlash(req.store, l.flashId, owner);
                }
                it.remove();
                removed = true;
            }
        }
        if (!removed) {
            throw new ApiError("This item is not in your cart.");
        }
        return JsonMap.of();
    }

    static Object quantities(Req req) {
        releaseExpired(req.store);
        int inCart = 0;
        for (CartLine l : req.cart()) {
            inCart += l.quantity;
        }
        User u = req.user();
        int unpaid = 0;
        if (u != null) {
            for (Order o : req.store.orders) {
                if (u.id.equals(o.userId) && o.status == 0) {
                    unpaid++;
                }
            }
        }
        return JsonMap.of("logined", u != null, "productQuantityInShoppingCart", inCart, "unpaidOrderQuantity", unpaid);
    }

    /**
     * The app's flash countdown ran out (type 0 cart line, type 1 unpaid order): end the hold now if the server's
     * clock agrees (a few seconds of slack for the two clocks).
     */
    static Object flashTimeout(Req req) {
        Store store = req.store;
        String skuId = req.param("skuId", "");
        long deadline = store.now() + 5000;
        if ("1".equals(req.param("type"))) {
            Order o = store.order(req.need("orderId"));
            User u = req.user();
            if (o == null || u == null || !u.id.equals(o.userId)) {
                throw new ApiError("Order not found.");
            }
            if (o.status == 0 && o.fsEndTime > 0 && o.fsEndTime <= deadline) {
                OrderApi.close(store, o);
            }
        } else {
            String owner = req.cartOwner();
            for (CartLine l : req.cart()) {
                if (l.skuId.equals(skuId) && l.flashId != null && l.fsEndTime <= deadline) {
                    clearFlash(store, l, owner);
                }
            }
        }
        releaseExpired(store);
        return JsonMap.of();
    }
}
