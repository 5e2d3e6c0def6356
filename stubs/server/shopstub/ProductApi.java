package shopstub;

import shopstub.Model.*;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the shop's back end: one product (detail with skus, shipping template for a country, related
 * products, price compare offers, today's sold quantity).
 */
public final class ProductApi {

    private ProductApi() {
    }

    public static void register(ShopServer s) {
        String api = ShopServer.API;
        s.route(api, "/product/show-product", ProductApi::show);
        s.route(api, "/product/get-product-shipping-template", ProductApi::shippingTemplate);
        s.route(api, "/product/related/list", ProductApi::related);
        s.route(api, "/product/list-compare-products", ProductApi::compare);
        s.route(api, "/product/get-today-sold-quantity", ProductApi::todaySold);
    }

    static Product product(Req req, String param) {
        Product p = req.store.product(req.need(param));
        if (p == null) {
            throw new ApiError("This product does not exist.");
        }
        return p;
    }

    static Object show(Req req) {
        Store store = req.store;
        Product p = product(req, "itemId");
        Provider prov = store.provider(p.providerId);
        BigDecimal[] r = Store.priceRange(p);
        List<JsonMap> skus = new ArrayList<>();
        for (Sku s : p.skus) {
            skus.add(JsonMap.of("id", s.id, "originalPrice", req.price(s.originalPrice), "finalPrice", req.price(s.finalPrice),
                    "skuAttributes", s.skuAttributes, "availableQuantity", s.availableQuantity, "description", s.description));
        }
        List<JsonMap> props = new ArrayList<>();
        for (BasicProp b : p.basicProps) {
            props.add(JsonMap.of("id", b.id, "name", b.name, "value", b.value));
        }
        int comments = 0;
        for (Comment c : store.comments) {
            if (c.productId.equals(p.id)) {
                comments++;
            }
        }
        int saved = 0;
        for (User u : store.users) {
            if (u.wishlist.contains(p.id)) {
                saved++;
            }
        }
        // cheapest way to the shopper's country
        Country country = AddressApi.shipCountry(req, null);
        ShippingMode cheapest = null;
        ShippingTemplate t = store.shippingTemplate(p.shippingTemplateId);
        if (t != null) {
            for (ShippingMode m : t.modes) {
                if (cheapest == null || Store.num(m.shippingFee).compareTo(Store.num(cheapest.shippingFee)) < 0) {
                    cheapest = m;
                }
            }
        }
        int extra = country == null ? 0 : country.extraDays;
        long day = (store.now() - store.startTime) / Store.DAY;
        JsonMap d = JsonMap.of(
                "id", p.id,
                "onSale", p.onSale,
                "extWishlist", Views.inWishlist(req, p.id),
                "showCompare", !p.compare.isEmpty(),
                "title", p.title,
                "avgScore", Views.avgScore(store, p.id),
                "discount", Views.discount(r[0], r[2]),
                "productStatus", p.productStatus,
                "guaranteedLowestPrice", p.guaranteedLowestPrice,
                "description", p.description,
                "richDescription", p.richDescription,
                "availableQuantity", Store.stock(p),
                "availabilityScope", p.availabilityScope,
                "sizeChartId", p.sizeChartId,
                "originLowestPrice", req.price(r[2]),
                "originHighestPrice", req.price(r[3]),
                "finalLowestPrice", req.price(r[0]),
                "finalHighestPrice", req.price(r[1]),
                "providerId", p.providerId,
                "providerName", prov == null ? null : prov.shopName,
                "snapshot", Views.snapshot(p.snapshot),
                "skuAttributtes", p.skuAttributtes,
                "returnPolicy", p.returnPolicy,
                "hotCake", p.hotCake,
                "hotCakeStartTime", p.hotCake ? store.startTime + day * Store.DAY : 0L,
                "hotCakeEndTime", p.hotCake ? store.startTime + (day + 1) * Store.DAY : 0L,
                "basicPropsArray", props,
                "skus", skus,
                "detailImages", Views.snapshots(p.detailImages),
                "estimatedArrival", cheapest == null ? null : (cheapest.minDays + extra) + "-" + (cheapest.maxDays + extra),
                "estimatedFee", cheapest == null ? null : req.price(Views.shippingFee(cheapest, country)),
                "commentQuantity", comments,
                "soldQuantity", p.soldQuantity,
                "selfSupport", prov != null && prov.selfSupport,
                "savedQuantity", String.valueOf(saved),
                "couponEnable", p.couponEnable,
                "purchaseQuantityPerUserUpperLimit", p.purchaseQuantityPerUserUpperLimit);
        return JsonMap.of("systemTime", store.now(), "goodDetail", d);
    }

    static Object shippingTemplate(Req req) {
        Product p = product(req, "productId");
        Country c = AddressApi.shipCountry(req, req.param("countryId", null));
        return JsonMap.of("deliveryModes", Views.deliveryModes(req, p, c), "country", Views.country(c));
    }

    /** Same subcategory first, then the same top category, then the same store. */
    static Object related(Req req) {
        Store store = req.store;
        Product p = product(req, "productId");
        Category top = null;
        for (Category c : store.categories) {
            if (CatalogApi.inCategory(store, p, c.id)) {
                top = c;
            }
        }
        Set<Product> out = new LinkedHashSet<>();
        for (int pass = 0; pass < 3; pass++) {
            for (Product q : store.products) {
                if (q == p || !q.onSale || q.productStatus != 1) {
                    continue;
                }
                boolean hit = pass == 0 ? q.categoryId.equals(p.categoryId)
                        : pass == 1 ? top != null && CatalogApi.inCategory(store, q, top.id)
                        : q.providerId.equals(p.providerId);
                if (hit) {
                    out.add(q);
                }
            }
        }
        return JsonMap.of("goodListArray", Views.productCards(req, req.page(new ArrayList<>(out))));
    }

    static Object compare(Req req) {
        Product p = product(req, "productId");
        BigDecimal ours = Store.priceRange(p)[0];
        List<JsonMap> list = new ArrayList<>();
        for (CompareOffer o : p.compare) {
            BigDecimal theirs = Store.num(o.price);
            boolean lower = theirs.compareTo(ours) < 0;
            list.add(JsonMap.of(
                    "websiteLogo", Views.snapshot(o.websiteLogo),
                    "price", req.price(theirs),
                    "lowerPrice", lower,
                    "lowerThanAllbuy", lower,
                    "url", o.url,
                    "imageUrl", o.imageUrl,
                    "spreadPrice", req.price(theirs.subtract(ours).abs())));
        }
        return JsonMap.of("list", list);
    }

    static Object todaySold(Req req) {
        Product p = product(req, "productId");
        return JsonMap.of("quantity", p.todaySoldQuantity);
    }
}
