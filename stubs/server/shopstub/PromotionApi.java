package shopstub;

import shopstub.AreaModel.AdTag;
import shopstub.AreaModel.Advertising;
import shopstub.AreaModel.DailyDeals;
import shopstub.AreaModel.Promotion;
import shopstub.Model.FlashDeal;
import shopstub.Model.Product;
import shopstub.Model.Sku;
import shopstub.Model.User;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the shop's back end: the home page and deals. Home banners and promotions (AreaData#homeBanners,
 * #promotions, shown while their time window is open), today's deals (AreaData#dailyDeals, renewed every period), flash
 * deals (Store#flashDeals: current, live and coming, expired, reminders) and the advertising strip with its tag
 * sections (AreaData#advertisings).
 */
public final class PromotionApi {

    private PromotionApi() {
    }

    public static void register(ShopServer s) {
        s.route(ShopServer.API, "/promotion/list-home-banners", PromotionApi::homeBanners);
        s.route(ShopServer.API, "/promotion/list-active-promotions", PromotionApi::activePromotions);
        s.route(ShopServer.API, "/promotion/show-promotion", PromotionApi::showPromotion);
        s.route(ShopServer.API, "/promotion/list-products", PromotionApi::promotionProducts);
        s.route(ShopServer.API, "/promotion/dailydeal/get", PromotionApi::dailyDeals);
        s.route(ShopServer.API, "/flashbuy/get", PromotionApi::flashCurrent);
        s.route(ShopServer.API, "/flashbuy/list", PromotionApi::flashList);
        s.route(ShopServer.API, "/flashbuy/list-expired", PromotionApi::flashExpired);
        s.route(ShopServer.API, "/flashbuy/set-notification", PromotionApi::flashNotify);
        s.route(ShopServer.API, "/flashbuy/cancel-notification", PromotionApi::flashCancelNotify);
        s.route(ShopServer.API, "/promotion/advertising/list", PromotionApi::advertisingList);
        s.route(ShopServer.API, "/promotion/advertising/get", PromotionApi::advertisingDetail);
        s.route(ShopServer.API, "/promotion/advertising/list-products", PromotionApi::advertisingProducts);
    }

    // ------------------------------------------------------------------ banners and promotions

    static boolean open(Promotion p, long now) {
        return p.startTime <= now && now < p.expiredTime;
    }

    /** PromotionBean; a promotion without its own target opens its detail page. */
    static JsonMap promotion(Promotion p, long now) {
        String logicPage = p.logicPage;
        Map<String, String> parameters = p.parameters;
        if (logicPage == null) {
            logicPage = "/Promotion/Detail/";
            parameters = new LinkedHashMap<>(parameters);
            parameters.put("promotionId", p.id);
        }
        return JsonMap.of(
                "id", p.id,
                "title", p.title,
                "description", p.description,
                "type", p.type,
                "rank", p.rank,
                "startTime", String.valueOf(p.startTime),
                "expiredTime", String.valueOf(p.expiredTime),
                "valid", open(p, now),
                "snapshotImage", Views.snapshot(p.snapshotImage),
                "logicPage", logicPage,
                "logicPageId", p.logicPageId,
                "parameters", parameters,
                "useHtml", p.useHtml,
                "ruleUrl", p.ruleUrl,
                "providerId", p.providerId);
    }

    static List<JsonMap> openOnes(List<Promotion> all, long now, Integer type, String providerId) {
        List<Promotion> list = new ArrayList<>();
        for (Promotion p : all) {
            if (open(p, now) && (type == null || p.type == type)
                    && (providerId == null || providerId.equals(p.providerId))) {
                list.add(p);
            }
        }
        list.sort((a, b) -> Integer.compare(a.rank, b.rank));
        List<JsonMap> out = new ArrayList<>();
        for (Promotion p : list) {
            out.add(promotion(p, now));
        }
        return out;
    }

    static Object homeBanners(Req req) {
        return JsonMap.of("promotions", openOnes(AreaData.of(req.store).homeBanners, req.store.now(), null, null));
    }

    /** Open promotions, of a type and/or of a store when asked. */
    static Object activePromotions(Req req) {
        String type = req.param("type", null);
        Integer t = type == null ? null : req.intParam("type", 0);
        String providerId = req.param("providerId", null);
        return JsonMap.of("promotions", openOnes(AreaData.of(req.store).promotions, req.store.now(), t, providerId));
    }

    static Promotion needPromotion(Req req) {
        String id = req.need("promotionId");
        Promotion p = AreaData.of(req.store).promotion(id);
        if (p == null) {
            throw new ApiError("No such promotion: " + id);
        }
        return p;
    }

    static Object showPromotion(Req req) {
        Promotion p = needPromotion(req);
        return JsonMap.of("promotion", JsonMap.of(
                "id", p.id,
                "title", p.title,
                "shortName", p.shortName,
                "description", p.description,
                "type", p.type,
                "rank", p.rank,
                "startTime", p.startTime,
                "expiredTime", p.expiredTime,
                "valid", open(p, req.store.now()),
                "snapshotImage", Views.snapshot(p.snapshotImage),
                "detailImages", Views.snapshots(p.detailImages)));
    }

    /** The promotion's products, or all of its store's when it lists none. */
    static Object promotionProducts(Req req) {
        Promotion p = needPromotion(req);
        List<Product> list = products(req.store, p.productIds);
        if (p.productIds.isEmpty() && p.providerId != null) {
            for (Product x : req.store.products) {
                if (p.providerId.equals(x.providerId) && x.onSale) {
                    list.add(x);
                }
            }
        }
        return JsonMap.of("products", JsonMap.of("data", Views.productCards(req, req.page(list))));
    }

    static List<Product> products(Store store, List<String> ids) {
        List<Product> out = new ArrayList<>();
        for (String id : ids) {
            Product p = store.product(id);
            if (p != null) {
                out.add(p);
            }
        }
        return out;
    }

    // ------------------------------------------------------------------ daily deals

    /** Today's deals and the ms left until the current period ends. */
    static Object dailyDeals(Req req) {
        DailyDeals d = AreaData.of(req.store).dailyDeals;
        long period = Math.max(1, d.periodHours) * 3600L * 1000;
        long elapsed = Math.max(0, req.store.now() - req.store.startTime);
        long leftTime = period - elapsed % period;
        List<Product> list = new ArrayList<>();
        for (Product p : products(req.store, d.productIds)) {
            if (p.onSale) {
                list.add(p);
            }
        }
        return JsonMap.of("dailyDeal", JsonMap.of(
                "leftTime", leftTime,
                "dailyDeals", JsonMap.of("data", Views.productCards(req, req.page(list)), "total", list.size())));
    }

    // ------------------------------------------------------------------ flash deals

    /** Pieces of the deal still to grab. */
    static int flashLeft(FlashDeal f) {
        return Math.max(0, f.fsLimit);
    }

    /** FlashDeal (LightingDealBean) with times in ms and the server's now. */
    static JsonMap flashDeal(Req req, FlashDeal f) {
        long now = req.store.now();
        Product p = req.store.product(f.productId);
        Sku sku = req.store.sku(f.skuId);
        User u = req.user();
        boolean live = f.fsStartTime <= now && now < f.fsEndTime;
        JsonMap flashSku = sku == null ? null : JsonMap.of(
                "id", sku.id,
                "mobilePrice", req.price(f.fsPrice),
                "originalPrice", req.price(sku.originalPrice),
                "finalPrice", req.price(sku.finalPrice),
                "availableQuantity", (long) sku.availableQuantity,
                "skuAttributes", sku.skuAttributes,
                "skuAttributeValueList", Views.skuAttrs(sku.skuAttributes),
                "toFlash", live && flashLeft(f) > 0 && !f.takenBy.contains(req.cartOwner()));
        return JsonMap.of(
                "id", f.id,
                "productId", f.productId,
                "fsStartTime", f.fsStartTime,
                "fsEndTime", f.fsEndTime,
                "fsLimit", flashLeft(f),
                "fsPrice", req.price(f.fsPrice),
                "onFlashSale", live,
                "serverTime", now,
                "productSummary", p == null ? null : Views.productCard(req, p),
                "enableNotify", u != null && f.notify.contains(u.id),
                "flashSku", flashSku,
                "flashImg", Views.snapshot(f.flashImg));
    }

    static Object results(Req req, List<FlashDeal> list) {
        List<JsonMap> out = new ArrayList<>();
        for (FlashDeal f : list) {
            out.add(flashDeal(req, f));
        }
        return JsonMap.of("results", JsonMap.of("data", out, "total", out.size()));
    }

    /** Deals not yet over (live or coming), soonest first. */
    static List<FlashDeal> comingAndLive(Store store) {
        long now = store.now();
        List<FlashDeal> list = new ArrayList<>();
        for (FlashDeal f : store.flashDeals) {
            if (now < f.fsEndTime) {
                list.add(f);
            }
        }
        list.sort((a, b) -> a.fsStartTime != b.fsStartTime ? Long.compare(a.fsStartTime, b.fsStartTime)
                : Long.compare(a.fsEndTime, b.fsEndTime));
        return list;
    }

    /** The home card: the live deal with pieces left (else any live one, else the next to start). */
    static Object flashCurrent(Req req) {
        CartApi.releaseExpired(req.store);
        long now = req.store.now();
        List<FlashDeal> list = comingAndLive(req.store);
        FlashDeal pick = null;
        for (FlashDeal f : list) {
            if (f.fsStartTime <= now && flashLeft(f) > 0) {
                pick = f;
                break;
            }
        }
        for (int i = 0; pick == null && i < list.size(); i++) {
            if (list.get(i).fsStartTime <= now) {
                pick = list.get(i);
            }
        }
        if (pick == null && !list.isEmpty()) {
            pick = list.get(0);
        }
        List<FlashDeal> one = new ArrayList<>();
        if (pick != null) {
            one.add(pick);
        }
        return results(req, one);
    }

    static Object flashList(Req req) {
        CartApi.releaseExpired(req.store);
        return results(req, req.page(comingAndLive(req.store)));
    }

    /** Deals that are over, the latest first. */
    static Object flashExpired(Req req) {
        CartApi.releaseExpired(req.store);
        long now = req.store.now();
        List<FlashDeal> list = new ArrayList<>();
        for (FlashDeal f : req.store.flashDeals) {
            if (f.fsEndTime <= now) {
                list.add(f);
            }
        }
        list.sort((a, b) -> Long.compare(b.fsEndTime, a.fsEndTime));
        return results(req, req.page(list));
    }

    static FlashDeal needFlash(Req req) {
        String id = req.need("flashId");
        FlashDeal f = req.store.flashDeal(id);
        if (f == null) {
            throw new ApiError("No such deal: " + id);
        }
        return f;
    }

    /** A reminder for a deal that has not started yet. */
    static Object flashNotify(Req req) {
        User u = req.requireUser();
        FlashDeal f = needFlash(req);
        if (f.fsStartTime <= req.store.now()) {
            throw new ApiError("This deal has already started.");
        }
        if (!f.notify.contains(u.id)) {
            f.notify.add(u.id);
        }
        return JsonMap.of("flashId", f.id, "enableNotify", true);
    }

    static Object flashCancelNotify(Req req) {
        User u = req.requireUser();
        FlashDeal f = needFlash(req);
        f.notify.remove(u.id);
        return JsonMap.of("flashId", f.id, "enableNotify", false);
    }

    // ------------------------------------------------------------------ advertising

    static Object advertisingList(Req req) {
        List<Advertising> list = new ArrayList<>(AreaData.of(req.store).advertisings);
        list.sort((a, b) -> Integer.compare(a.rank, b.rank));
        List<JsonMap> out = new ArrayList<>();
        for (Advertising a : list) {
            out.add(JsonMap.of(
                    "id", a.id,
                    "title", a.title,
                    "description", a.description,
                    "snapshotImage", Views.snapshot(a.snapshotImage),
                    "rank", a.rank,
                    "tagQuantity", a.tags.size()));
        }
        return JsonMap.of("advertisings", out);
    }

    static Object advertisingDetail(Req req) {
        int id = req.intParam("advertisingId", Integer.MIN_VALUE);
        Advertising a = AreaData.of(req.store).advertising(id);
        if (a == null) {
            throw new ApiError("No such advertising: " + req.param("advertisingId"));
        }
        List<JsonMap> tags = new ArrayList<>();
        for (AdTag t : a.tags) {
            tags.add(JsonMap.of("id", t.id, "name", t.name,
                    "products", Views.productCards(req, onSale(products(req.store, t.productIds)))));
        }
        return JsonMap.of("advertising", JsonMap.of(
                "id", a.id,
                "title", a.title,
                "description", a.description,
                "snapshotImage", Views.snapshot(a.snapshotImage),
                "tags", tags));
    }

    /** A tag's products, paged (under products.data, and goodListArray for the product-list shape). */
    static Object advertisingProducts(Req req) {
        int id = req.intParam("adTagId", Integer.MIN_VALUE);
        AdTag tag = null;
        for (Advertising a : AreaData.of(req.store).advertisings) {
            for (AdTag t : a.tags) {
                if (t.id == id) {
                    tag = t;
                }
            }
        }
        if (tag == null) {
            throw new ApiError("No such tag: " + req.param("adTagId"));
        }
        List<JsonMap> page = Views.productCards(req, req.page(onSale(products(req.store, tag.productIds))));
        return JsonMap.of("tag", JsonMap.of("id", tag.id, "name", tag.name),
                "products", JsonMap.of("data", page), "goodListArray", page);
    }

    static List<Product> onSale(List<Product> list) {
        List<Product> out = new ArrayList<>();
        for (Product p : list) {
            if (p.onSale) {
                out.add(p);
            }
        }
        return out;
    }
}
