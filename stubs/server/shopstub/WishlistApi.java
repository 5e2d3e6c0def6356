package shopstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import shopstub.Model.Product;
import shopstub.Model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the shop's back end: /wishlist/* on the user's wish list (Model.User#wishlist, newest first). Product
 * cards everywhere show {@code extWishlist} from that list (Views#inWishlist).
 */
public final class WishlistApi {

    public static final String ALREADY = "The item is already in your wish list.";

    private WishlistApi() {
    }

    public static void register(ShopServer s) {
        s.route(ShopServer.API, "/wishlist/add-to-wish-list", WishlistApi::add);
        s.route(ShopServer.API, "/wishlist/remove-products", WishlistApi::remove);
        s.route(ShopServer.API, "/wishlist/list-wish-products", WishlistApi::list);
    }

    static Object add(Req req) {
        User u = req.requireUser();
        String productId = req.need("productId");
        if (req.store.product(productId) == null) {
            throw new ApiError("No such product: " + productId);
        }
        if (u.wishlist.contains(productId)) {
            throw new ApiError(ALREADY);
        }
        u.wishlist.add(0, productId);
        return JsonMap.of("wishProductQuantity", u.wishlist.size());
    }

    static Object remove(Req req) {
        User u = req.requireUser();
        List<String> ids = idList(req.need("productIds"), "productIds");
        int removed = 0;
        for (String id : ids) {
            if (u.wishlist.remove(id)) {
                removed++;
            }
        }
        return JsonMap.of("removed", removed, "wishProductQuantity", u.wishlist.size());
    }

    /** Own list, or another user's when followedUserId is given. */
    static Object list(Req req) {
        String other = req.param("followedUserId", null);
        User u;
        if (other == null) {
            u = req.requireUser();
        } else {
            u = req.store.user(other);
            if (u == null) {
                throw new ApiError("No such user: " + other);
            }
        }
        List<Product> products = new ArrayList<>();
        for (String id : u.wishlist) {
            Product p = req.store.product(id);
            if (p != null) {
                products.add(p);
            }
        }
        return JsonMap.of("products", Views.productCards(req, req.page(products)), "total", products.size());
    }

    /** A JSON array of ids (strings or numbers) sent in a form field. */
    static List<String> idList(String json, String name) {
        List<String> out = new ArrayList<>();
        try {
            JsonElement e = JsonParser.parseString(json);
            JsonArray a = e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
            if (!e.isJsonArray()) {
                a.add(e);
            }
            for (JsonElement x : a) {
                if (!x.isJsonNull()) {
                    out.add(x.getAsString());
                }
            }
        } catch (RuntimeException ex) {
            throw new ApiError(name + " must be a JSON array of ids");
        }
        return out;
    }
}
