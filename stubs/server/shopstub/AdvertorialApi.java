package shopstub;

import shopstub.AreaModel.Advertorial;
import shopstub.AreaModel.AdvertorialComment;
import shopstub.AreaModel.AdvertorialItem;
import shopstub.AreaModel.Follow;
import shopstub.Model.Product;
import shopstub.Model.Provider;
import shopstub.Model.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the shop's back end: advertorials ("trend" articles, AreaData#advertorials) with their products,
 * comments, likes, and following their creators: stores (Model.User#followedProviders) or users/authors
 * (AreaData#follows).
 */
public final class AdvertorialApi {

    private AdvertorialApi() {
    }

    public static void register(ShopServer s) {
        s.route(ShopServer.API, "/promotion/list-advertorials", AdvertorialApi::list);
        s.route(ShopServer.API, "/promotion/show-advertorial", AdvertorialApi::show);
        s.route(ShopServer.API, "/promotion/advertorial/list-products", AdvertorialApi::products);
        s.route(ShopServer.API, "/promotion/list-advertorial-comments", AdvertorialApi::comments);
        s.route(ShopServer.API, "/promotion/add-advertorial-comment", AdvertorialApi::addComment);
        s.route(ShopServer.API, "/promotion/like-advertorial", AdvertorialApi::like);
        s.route(ShopServer.API, "/promotion/unlike-advertorial", AdvertorialApi::unlike);
        s.route(ShopServer.API, "/promotion/list-like-advertorials", AdvertorialApi::liked);
        s.route(ShopServer.API, "/promotion/count-like-advertorial", AdvertorialApi::likedCount);
        s.route(ShopServer.API, "/user/follow/follow", AdvertorialApi::follow);
        s.route(ShopServer.API, "/user/follow/unfollow", AdvertorialApi::unfollow);
        s.route(ShopServer.API, "/user/follow/list-follows", AdvertorialApi::listFollows);
    }

    // ------------------------------------------------------------------ advertorials

    static int commentCount(AreaData d, Advertorial a) {
        int n = 0;
        for (AdvertorialComment c : d.advertorialComments) {
            if (c.advertorialId.equals(a.id)) {
                n++;
            }
        }
        return n;
    }

    /** The list form (BeautyBean) and the head of the detail form (BeautyDetailBean). */
    static JsonMap summary(Req req, Advertorial a) {
        AreaData d = AreaData.of(req.store);
        User u = req.user();
        return JsonMap.of(
                "id", a.id,
                "title", a.title,
                "coverImage", Views.snapshot(a.coverImage),
                "createTime", a.createTime,
                "creatorId", a.creatorId,
                "creatorType", a.creatorType,
                "creatorName", d.personName(req.store, a.creatorId, a.creatorType),
                "creatorAvatar", Views.snapshot(d.personImage(req.store, a.creatorId, a.creatorType)),
                "totalLike", a.likedBy.size(),
                "totalComment", commentCount(d, a),
                "follow", d.follows(req.store, u, a.creatorId, a.creatorType),
                "like", u != null && a.likedBy.contains(u.id));
    }

    static List<JsonMap> summaries(Req req, List<Advertorial> list) {
        List<JsonMap> out = new ArrayList<>();
        for (Advertorial a : list) {
            out.add(summary(req, a));
        }
        return out;
    }

    /** Published advertorials, newest first. */
    static Object list(Req req) {
        long now = req.store.now();
        List<Advertorial> all = new ArrayList<>();
        for (Advertorial a : AreaData.of(req.store).advertorials) {
            if (a.createTime <= now) {
                all.add(a);
            }
        }
        all.sort((a, b) -> Long.compare(b.createTime, a.createTime));
        return JsonMap.of("list", summaries(req, req.page(all)));
    }

    static Advertorial need(Req req) {
        String id = req.need("advertorialId");
        Advertorial a = AreaData.of(req.store).advertorial(id);
        if (a == null) {
            throw new ApiError("No such article: " + id);
        }
        return a;
    }

    static Object show(Req req) {
        Advertorial a = need(req);
        List<AdvertorialItem> items = new ArrayList<>(a.itemList);
        items.sort((x, y) -> Integer.compare(x.rank, y.rank));
        List<JsonMap> itemList = new ArrayList<>();
        for (AdvertorialItem i : items) {
            itemList.add(JsonMap.of("id", i.id, "itemType", i.itemType, "rank", i.rank, "textValue", i.textValue,
                    "image", Views.snapshot(i.image)));
        }
        return JsonMap.of("view", summary(req, a).with("itemList", itemList));
    }

    static Object products(Req req) {
        Advertorial a = need(req);
        List<Product> list = PromotionApi.onSale(PromotionApi.products(req.store, a.productIds));
        return JsonMap.of("goodListArray", Views.productCards(req, req.page(list)));
    }

    static JsonMap comment(Req req, AdvertorialComment c) {
        AreaData d = AreaData.of(req.store);
        return JsonMap.of(
                "id", c.id,
                "content", c.content,
                "image", Views.snapshot(d.personImage(req.store, c.creatorId, c.creatorType)),
                "creatorId", c.creatorId,
                "creatorType", c.creatorType,
                "creatrorName", d.personName(req.store, c.creatorId, c.creatorType),
                "createTime", c.createTime,
                "advertorialId", c.advertorialId,
                "toCommentId", c.toCommentId,
                "toUserId", c.toUserId,
                "toUserType", c.toUserType,
                "toUserName", d.personName(req.store, c.toUserId, c.toUserType));
    }

    /** An article's comments, newest first. */
    static Object comments(Req req) {
        Advertorial a = need(req);
        List<AdvertorialComment> list = new ArrayList<>();
        for (AdvertorialComment c : AreaData.of(req.store).advertorialComments) {
            if (c.advertorialId.equals(a.id)) {
                list.add(c);
            }
        }
        list.sort((x, y) -> Long.compare(y.createTime, x.createTime));
        List<JsonMap> out = new ArrayList<>();
        for (AdvertorialComment c : req.page(list)) {
            out.add(comment(req, c));
        }
        return JsonMap.of("list", out, "total", list.size());
    }

    /** A comment on the article, or a reply to one of its comments (toCommentId). */
    static Object addComment(Req req) {
        User u = req.requireUser();
        Advertorial a = need(req);
        AreaData d = AreaData.of(req.store);
        String content = req.need("content");
        AdvertorialComment c = new AdvertorialComment();
        c.id = req.store.newId();
        c.advertorialId = a.id;
        c.content = content;
        c.creatorId = u.id;
        c.creatorType = "user";
        c.createTime = req.store.now();
        String toCommentId = req.param("toCommentId", null);
        if (toCommentId != null) {
            AdvertorialComment to = d.advertorialComment(toCommentId);
            if (to == null || !to.advertorialId.equals(a.id)) {
                throw new ApiError("No such comment: " + toCommentId);
            }
            c.toCommentId = to.id;
            c.toUserId = to.creatorId;
            c.toUserType = to.creatorType;
        } else {
            c.toUserId = req.param("toUserId", a.creatorId);
            c.toUserType = req.param("toUserType", "user");
            if (c.toUserId.equals(a.creatorId)) {
                c.toUserType = a.creatorType;
            } else if (!d.personExists(req.store, c.toUserId, c.toUserType)) {
                throw new ApiError("No such " + c.toUserType + ": " + c.toUserId);
            }
        }
        d.advertorialComments.add(c);
        return JsonMap.of("comment", comment(req, c), "totalComment", commentCount(d, a));
    }

    static Object like(Req req) {
        User u = req.requireUser();
        Advertorial a = need(req);
        if (!a.likedBy.contains(u.id)) {
            a.likedBy.add(u.id);
        }
        return JsonMap.of("totalLike", a.likedBy.size(), "like", true);
    }

    static Object unlike(Req req) {
        User u = req.requireUser();
        Advertorial a = need(req);
        a.likedBy.remove(u.id);
        return JsonMap.of("totalLike", a.likedBy.size(), "like", false);
    }

    /** The advertorials the user liked, the latest like first. */
    static Object liked(Req req) {
        User u = req.requireUser();
        List<Advertorial> list = likedBy(req, u);
        return JsonMap.of("advertorialVos", summaries(req, req.page(list)), "total", list.size());
    }

    static List<Advertorial> likedBy(Req req, User u) {
        List<Advertorial> list = new ArrayList<>();
        for (Advertorial a : AreaData.of(req.store).advertorials) {
            if (a.likedBy.contains(u.id)) {
                list.add(a);
            }
        }
        // order of liking is not kept across articles; newest article first
        list.sort((a, b) -> Long.compare(b.createTime, a.createTime));
        return list;
    }

    static Object likedCount(Req req) {
        User u = req.requireUser();
        return JsonMap.of("count", String.valueOf(likedBy(req, u).size()));
    }

    // ------------------------------------------------------------------ follows

    static Object follow(Req req) {
        User u = req.requireUser();
        String id = req.need("beFollowedUserId");
        String type = req.param("beFollowedUserType", "user");
        AreaData d = AreaData.of(req.store);
        if (!d.personExists(req.store, id, type)) {
            throw new ApiError("No such " + type + ": " + id);
        }
        if ("provider".equals(type)) {
            StoreApi.follow(req.store, u, req.store.provider(id));
        } else if (id.equals(u.id)) {
            throw new ApiError("You cannot follow yourself.");
        } else if (!d.follows(req.store, u, id, type)) {
            Follow f = new Follow();
            f.userId = u.id;
            f.beFollowedUserId = id;
            f.beFollowedUserType = type;
            d.follows.add(f);
        }
        return JsonMap.of("follow", true);
    }

    static Object unfollow(Req req) {
        User u = req.requireUser();
        String id = req.need("beFollowedUserId");
        String type = req.param("beFollowedUserType", "user");
        if ("provider".equals(type)) {
            Provider p = req.store.provider(id);
            if (p == null) {
                throw new ApiError("No such provider: " + id);
            }
            StoreApi.unfollow(req.store, u, p);
        } else {
            AreaData.of(req.store).follows.removeIf(f -> f.userId.equals(u.id) && f.beFollowedUserId.equals(id));
        }
        return JsonMap.of("follow", false);
    }

    /** Stores the user follows (latest first), then the users and authors. */
    static Object listFollows(Req req) {
        User u = req.requireUser();
        AreaData d = AreaData.of(req.store);
        List<JsonMap> all = new ArrayList<>();
        List<String> providers = new ArrayList<>(u.followedProviders);
        Collections.reverse(providers);
        for (String pid : providers) {
            Provider p = req.store.provider(pid);
            if (p == null) {
                continue;
            }
            Map<String, String> params = new LinkedHashMap<>();
            params.put("providerId", p.id);
            all.add(JsonMap.of(
                    "beFollowedUserId", p.id,
                    "beFollowedUserType", "provider",
                    "beFollowedUserName", p.shopName,
                    "image", Views.snapshot(p.logo),
                    "newProductQuantity", StoreApi.newProducts(req.store, p.id),
                    "logicPage", "/Store/",
                    "logicPageId", 0,
                    "parameters", params,
                    "useHtml", false));
        }
        List<Follow> people = new ArrayList<>();
        for (Follow f : d.follows) {
            if (f.userId.equals(u.id)) {
                people.add(f);
            }
        }
        Collections.reverse(people);
        long weekAgo = req.store.now() - 7 * Store.DAY;
        for (Follow f : people) {
            int recent = 0;
            for (Advertorial a : d.advertorials) {
                if (f.beFollowedUserId.equals(a.creatorId) && a.createTime >= weekAgo) {
                    recent++;
                }
            }
            all.add(JsonMap.of(
                    "beFollowedUserId", f.beFollowedUserId,
                    "beFollowedUserType", f.beFollowedUserType,
                    "beFollowedUserName", d.personName(req.store, f.beFollowedUserId, f.beFollowedUserType),
                    "image", Views.snapshot(d.personImage(req.store, f.beFollowedUserId, f.beFollowedUserType)),
                    "newProductQuantity", recent,
                    "logicPage", "/Advertorial/",
                    "logicPageId", 0,
                    "parameters", new LinkedHashMap<String, String>(),
                    "useHtml", false));
        }
        return JsonMap.of("follows", req.page(all), "total", all.size());
    }
}
