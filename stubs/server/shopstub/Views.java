package shopstub;

import shopstub.Model.*;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the shop's back end: the JSON shapes shared by several endpoint groups (Snapshot, Product card,
 * sku attributes, delivery modes, country), with prices in the session's currency.
 */
public final class Views {

    private Views() {
    }

    public static JsonMap snapshot(Snapshot s) {
        if (s == null) {
            return null;
        }
        return JsonMap.of("id", s.id, "url", s.url, "width", s.width, "height", s.height);
    }

    public static List<JsonMap> snapshots(List<Snapshot> list) {
        List<JsonMap> out = new ArrayList<>();
        if (list != null) {
            for (Snapshot s : list) {
                out.add(snapshot(s));
            }
        }
        return out;
    }

    /** The discount as a fraction string ("0.25"); "0.00" when there is none. */
    public static String discount(BigDecimal finalPrice, BigDecimal originPrice) {
        if (originPrice.signum() <= 0 || finalPrice.compareTo(originPrice) >= 0) {
            return "0.00";
        }
        return BigDecimal.ONE.subtract(finalPrice.divide(originPrice, 4, RoundingMode.HALF_UP))
                .setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    public static boolean newArrival(Store store, Product p) {
        return p.daysOld <= store.newArrivalDays;
    }

    /** Mean overall score of the product's comments, "0.0" when none. */
    public static String avgScore(Store store, String productId) {
        BigDecimal sum = BigDecimal.ZERO;
        int n = 0;
        for (Comment c : store.comments) {
            if (c.productId.equals(productId)) {
                sum = sum.add(Store.num(c.overallScore));
                n++;
            }
        }
        return n == 0 ? "0.0" : sum.divide(BigDecimal.valueOf(n), 1, RoundingMode.HALF_UP).toPlainString();
    }

    public static boolean inWishlist(Req req, String productId) {
        User u = req.user();
        return u != null && u.wishlist.contains(productId);
    }

    /**
     * The Product card (ProductBean; also the FlashDeal productSummary): ids, price range in the session's currency,
     * discount, title, snapshot, stock, extWishlist.
     */
    public static JsonMap productCard(Req req, Product p) {
        BigDecimal[] r = Store.priceRange(p);
        return JsonMap.of(
                "productId", p.id,
                "title", p.title,
                "finalLowestPrice", req.price(r[0]),
                "finalHighestPrice", req.price(r[1]),
                "originLowestPrice", req.price(r[2]),
                "originHighestPrice", req.price(r[3]),
                "discount", discount(r[0], r[2]),
                "snapshot", snapshot(p.snapshot),
                "availableQuantity", Store.stock(p),
                "extWishlist", inWishlist(req, p.id),
                "avgScore", avgScore(req.store, p.id),
                "onSale", p.onSale,
                "newArrival", newArrival(req.store, p),
                "bestPricePromise", p.guaranteedLowestPrice);
    }

    public static List<JsonMap> productCards(Req req, List<Product> list) {
        List<JsonMap> out = new ArrayList<>();
        for (Product p : list) {
            out.add(productCard(req, p));
        }
        return out;
    }

    /** Sku attributes as the app's SkuAttributeBean list: [{name, value}]. */
    public static List<JsonMap> skuAttrs(Map<String, String> attrs) {
        List<JsonMap> out = new ArrayList<>();
        if (attrs != null) {
            for (Map.Entry<String, String> e : attrs.entrySet()) {
                out.add(JsonMap.of("name", e.getKey(), "value", e.getValue()));
            }
        }
        return out;
    }

    public static JsonMap country(Country c) {
        if (c == null) {
            return null;
        }
        return JsonMap.of("id", c.id, "countryCode", c.countryCode, "countryName", c.countryName);
    }

    /** Per-unit shipping fee (base currency) of a mode to a country. */
    public static BigDecimal shippingFee(ShippingMode m, Country c) {
        BigDecimal f = Store.num(m.shippingFee);
        if (c != null) {
            f = f.multiply(BigDecimal.valueOf(c.shippingFactor));
        }
        return f.setScale(2, RoundingMode.HALF_UP);
    }

    /** The shipping mode of the product's template with that type, or the first mode when type is null/unknown. */
    public static ShippingMode mode(Store store, Product p, String type) {
        ShippingTemplate t = store.shippingTemplate(p.shippingTemplateId);
        if (t == null || t.modes.isEmpty()) {
            return null;
        }
        for (ShippingMode m : t.modes) {
            if (m.type.equals(type)) {
                return m;
            }
        }
        return t.modes.get(0);
    }

    /** The product's delivery modes to the country (DeliveryBean list), fees in the session's currency. */
    public static List<JsonMap> deliveryModes(Req req, Product p, Country c) {
        List<JsonMap> out = new ArrayList<>();
        ShippingTemplate t = req.store.shippingTemplate(p.shippingTemplateId);
        if (t == null) {
            return out;
        }
        int group = 0;
        for (ShippingMode m : t.modes) {
            int extra = c == null ? 0 : c.extraDays;
            out.add(JsonMap.of(
                    "id", t.id + "-" + m.type + "-" + (c == null ? 0 : c.id),
                    "templateId", t.id,
                    "groupNo", group++,
                    "countryId", c == null ? 0 : c.id,
                    "type", m.type,
                    "typeName", m.typeName,
                    "shippingFee", req.price(shippingFee(m, c)),
                    "minDays", m.minDays + extra,
                    "maxDays", m.maxDays + extra));
        }
        return out;
    }
}
