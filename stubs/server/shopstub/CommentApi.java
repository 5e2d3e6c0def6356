package shopstub;

import shopstub.Model.*;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the shop's back end: product reviews (paged list with the score histogram, count, adding a review
 * for a received order item) and the upload of review pictures.
 */
public final class CommentApi {

    private CommentApi() {
    }

    public static void register(ShopServer s) {
        String api = ShopServer.API;
        s.route(api, "/product/comment/list", CommentApi::list);
        s.route(api, "/product/get-product-comment-quantity", CommentApi::quantity);
        s.route(api, "/product/comment/add", CommentApi::add);
        s.route(api, "/fileupload/upload-image", CommentApi::uploadImage);
    }

    static List<Comment> of(Store store, String productId) {
        List<Comment> list = new ArrayList<>();
        for (Comment c : store.comments) {
            if (c.productId.equals(productId)) {
                list.add(c);
            }
        }
        list.sort(Comparator.comparingLong((Comment c) -> -c.commentTime));
        return list;
    }

    static Object list(Req req) {
        String productId = req.need("productId");
        List<Comment> all = of(req.store, productId);
        List<JsonMap> data = new ArrayList<>();
        for (Comment c : req.page(all)) {
            List<JsonMap> small = new ArrayList<>(), big = new ArrayList<>();
            for (String id : c.imageIds) {
                String url = "https://" + ShopServer.IMG + "/upload/" + id + ".png";
                small.add(JsonMap.of("id", id, "url", url, "width", 100, "height", 100));
                big.add(JsonMap.of("id", id, "url", url, "width", 600, "height", 600));
            }
            data.add(JsonMap.of("comment", JsonMap.of(
                    "title", c.title,
                    "overallScore", c.overallScore,
                    "overall", c.overall,
                    "commentTime", String.valueOf(c.commentTime),
                    "userName", c.userName,
                    "userAvatar", c.userAvatar,
                    "smallImages", small,
                    "bigImages", big)));
        }
        int[] counts = new int[6];
        for (Comment c : all) {
            int s = Store.num(c.overallScore).setScale(0, RoundingMode.HALF_UP).intValue();
            counts[Math.max(1, Math.min(5, s))]++;
        }
        List<JsonMap> scores = new ArrayList<>();
        for (int s = 5; s >= 1; s--) {
            scores.add(JsonMap.of("score", String.valueOf(s), "count", String.valueOf(counts[s])));
        }
        return JsonMap.of(
                "ratings", JsonMap.of("data", data, "totalCount", all.size()),
                "rated", JsonMap.of("avgScore", Views.avgScore(req.store, productId), "scores", scores));
    }

    static Object quantity(Req req) {
        return JsonMap.of("quantity", of(req.store, req.need("productId")).size());
    }

    /** A review of one item of a completed order of the user; the item is then marked commented. */
    static Object add(Req req) {
        User u = req.requireUser();
        String itemId = req.need("orderItemId");
        Order order = null;
        OrderLine line = null;
        for (Order o : req.store.orders) {
            for (OrderLine l : o.items) {
                if (l.orderSkuMappingId.equals(itemId)) {
                    order = o;
                    line = l;
                }
            }
        }
        if (line == null || !u.id.equals(order.userId)) {
            throw new ApiError("Order item not found.");
        }
        if (order.status != 3) {
            throw new ApiError("You can review an item once the order is completed.");
        }
        if (line.commented) {
            throw new ApiError("You have already reviewed this item.");
        }
        String text = req.param("overall", "").trim();
        if (text.isEmpty()) {
            throw new ApiError("Please write a few words about the item.");
        }
        BigDecimal score = Store.num(req.param("overallScore", "5"));
        if (score.compareTo(BigDecimal.ONE) < 0 || score.compareTo(BigDecimal.valueOf(5)) > 0) {
            throw new ApiError("The rating must be between 1 and 5.");
        }
        Comment c = new Comment();
        c.id = req.store.newId();
        c.productId = line.productId;
        c.skuId = line.skuId;
        c.orderItemId = itemId;
        c.userId = u.id;
        c.userName = (nz(u.firstName) + " " + (nz(u.lastName).isEmpty() ? "" : u.lastName.charAt(0) + ".")).trim();
        c.userAvatar = u.avatar == null ? null : u.avatar.url;
        c.title = req.param("title", "");
        c.overall = text;
        c.overallScore = score.setScale(1, RoundingMode.HALF_UP).toPlainString();
        c.commentTime = req.store.now();
        for (String id : OrderApi.jsonStrings(req.param("imageIds", "[]"))) {
            if (req.store.uploads.containsKey(id)) {
                c.imageIds.add(id);
            }
        }
        req.store.comments.add(c);
        line.commented = true;
        return JsonMap.of("commentId", c.id);
    }

    static Object uploadImage(Req req) {
        req.requireUser();
        Req.Part part = req.part("file");
        if (part == null || part.data.length == 0) {
            throw new ApiError("No picture received.");
        }
        Upload up = AccountApi.saveUpload(req, part);
        return JsonMap.of("fileId", up.id, "url", "https://" + ShopServer.IMG + "/upload/" + up.id + ".png");
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }
}
