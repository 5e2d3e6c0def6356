package shopstub;

import shopstub.Model.*;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the shop's back end: the catalogue (category tree, optionally one store's), product search with
 * filters and paging, hot search keywords and the recommend list.
 */
public final class CatalogApi {

    private CatalogApi() {
    }

    public static void register(ShopServer s) {
        String api = ShopServer.API;
        s.route(api, "/product/list-home-categories", CatalogApi::homeCategories);
        s.route(api, "/product/search", CatalogApi::search);
        s.route(api, "/product/list-search-keywords", CatalogApi::keywords);
        s.route(api, "/product/recommand/list", CatalogApi::recommend);
    }

    static Object homeCategories(Req req) {
        String providerId = req.param("providerId", null);
        List<JsonMap> out = new ArrayList<>();
        for (Category top : req.store.categories) {
            List<JsonMap> subs = new ArrayList<>();
            for (Category sub : top.subCategories) {
                if (providerId == null || hasProducts(req.store, sub.id, providerId)) {
                    subs.add(category(sub, new ArrayList<>()));
                }
            }
            if (providerId == null || !subs.isEmpty()) {
                out.add(category(top, subs));
            }
        }
        return JsonMap.of("homeCategories", out);
    }

    private static JsonMap category(Category c, List<JsonMap> subs) {
        return JsonMap.of("id", c.id, "name", c.name, "ico", Views.snapshot(c.ico), "subCategories", subs);
    }

    private static boolean hasProducts(Store store, String categoryId, String providerId) {
        for (Product p : store.products) {
            if (p.categoryId.equals(categoryId) && p.providerId.equals(providerId)) {
                return true;
            }
        }
        return false;
    }

    /** True when the product is in the category or, for a top category, in one of its subcategories. */
    static boolean inCategory(Store store, Product p, String cid) {
        if (p.categoryId.equals(cid)) {
            return true;
        }
        Category c = store.category(cid);
        if (c != null) {
            for (Category sub : c.subCategories) {
                if (sub.id.equals(p.categoryId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** How well the product matches every word of the search text (0 = no match). */
    static int match(Store store, Product p, String key) {
        int score = 0;
        Category cat = store.category(p.categoryId);
        for (String word : key.toLowerCase(Locale.ROOT).split("\\s+")) {
            if (word.isEmpty()) {
                continue;
            }
            int w = 0;
            if (p.title.toLowerCase(Locale.ROOT).contains(word)) {
                w += 3;
            }
            for (String k : p.keywords) {
                if (k.toLowerCase(Locale.ROOT).startsWith(word) || word.startsWith(k.toLowerCase(Locale.ROOT))) {
                    w += 2;
                }
            }
            if (cat != null && cat.name.toLowerCase(Locale.ROOT).contains(word)) {
                w += 1;
            }
            for (List<String> values : p.skuAttributtes.values()) {
                for (String v : values) {
                    if (v.toLowerCase(Locale.ROOT).equals(word)) {
                        w += 1;
                    }
                }
            }
            if (w == 0) {
                return 0;
            }
            score += w;
        }
        return score;
    }

    static Object search(Req req) {
        Store store = req.store;
        String key = req.param("key", null);
        String cid = req.param("cid", null);
        String prov = req.param("prov", null);
        boolean na = req.boolParam("na");
        String order = req.param("order", na ? "newest" : "popular");
        List<Product> hits = new ArrayList<>();
        for (Product p : store.products) {
            if (!p.onSale || p.productStatus != 1) {
                continue;
            }
            if (key != null && match(store, p, key) == 0) {
                continue;
            }
            if (cid != null && !inCategory(store, p, cid)) {
                continue;
            }
            if (prov != null && !p.providerId.equals(prov)) {
                continue;
            }
            if (na && !Views.newArrival(store, p)) {
                continue;
            }
            hits.add(p);
        }
        Comparator<Product> cmp = "newest".equals(order)
                ? Comparator.comparingInt((Product p) -> p.daysOld)
                : Comparator.comparingInt((Product p) -> -p.soldQuantity);
        if (key != null && !"newest".equals(order)) {
            cmp = Comparator.comparingInt((Product p) -> -match(store, p, key)).thenComparing(cmp);
        }
        hits.sort(cmp.thenComparing(p -> p.id));
        return JsonMap.of("products", JsonMap.of(
                "data", Views.productCards(req, req.page(hits)),
                "pageNumber", req.pageNumber(),
                "pageSize", req.pageSize(),
                "totalCount", hits.size()));
    }

    static Object keywords(Req req) {
        return JsonMap.of("keywords", req.store.searchKeywords);
    }

    /** Products for the genre ("0" men, "1" women; others get everything), best sellers first, newer ones lifted. */
    static Object recommend(Req req) {
        String genre = req.param("userGenre", null);
        User u = req.user();
        List<Product> list = new ArrayList<>();
        for (Product p : req.store.products) {
            if (!p.onSale || p.productStatus != 1 || Store.stock(p) == 0) {
                continue;
            }
            if (genre != null && ("0".equals(genre) || "1".equals(genre))
                    && !(genre.equals(p.genre) || "all".equals(p.genre))) {
                continue;
            }
            list.add(p);
        }
        list.sort(Comparator.comparingDouble((Product p) -> -score(p, u)).thenComparing(p -> p.id));
        return JsonMap.of("goodListArray", Views.productCards(req, req.page(list)));
    }

    private static double score(Product p, User u) {
        double s = p.soldQuantity / (1.0 + p.daysOld / 30.0);
        if (u != null && u.followedProviders.contains(p.providerId)) {
            s *= 1.5;
        }
        return s;
    }
}
