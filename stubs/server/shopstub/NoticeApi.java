package shopstub;

import shopstub.AreaModel.Notice;
import shopstub.Model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the shop's back end: /message/* notices of the user (AreaData#notices: the user's own and those to
 * everyone), with read and deleted state kept per user.
 */
public final class NoticeApi {

    private NoticeApi() {
    }

    public static void register(ShopServer s) {
        s.route(ShopServer.API, "/message/get-unread-notice-quantity", NoticeApi::unreadQuantity);
        s.route(ShopServer.API, "/message/list-unexpired-notices", NoticeApi::list);
        s.route(ShopServer.API, "/message/read-notice", NoticeApi::read);
        s.route(ShopServer.API, "/message/delete-notices", NoticeApi::delete);
    }

    /** The user's notices that are neither expired nor deleted, newest first. */
    static List<Notice> visible(Req req, User u) {
        long now = req.store.now();
        List<Notice> out = new ArrayList<>();
        for (Notice n : AreaData.of(req.store).notices) {
            if ((n.userId == null || n.userId.equals(u.id)) && !n.deletedBy.contains(u.id) && n.expiredTime > now
                    && n.createTime <= now) {
                out.add(n);
            }
        }
        out.sort((a, b) -> Long.compare(b.createTime, a.createTime));
        return out;
    }

    static Object unreadQuantity(Req req) {
        User u = req.requireUser();
        int n = 0;
        for (Notice x : visible(req, u)) {
            if (!x.readBy.containsKey(u.id)) {
                n++;
            }
        }
        return JsonMap.of("quantity", n);
    }

    static Object list(Req req) {
        User u = req.requireUser();
        List<JsonMap> out = new ArrayList<>();
        for (Notice n : req.page(visible(req, u))) {
            Long read = n.readBy.get(u.id);
            out.add(JsonMap.of(
                    "id", n.id,
                    "content", n.content,
                    "status", read == null ? "unread" : "read",
                    "image", Views.snapshot(n.image),
                    "createTime", n.createTime,
                    "readTime", read == null ? 0L : read,
                    "expiredTime", n.expiredTime,
                    "logicPage", n.logicPage,
                    "logicPageId", n.logicPageId,
                    "useHtml", n.useHtml,
                    "parameters", n.parameters));
        }
        return JsonMap.of("notices", out);
    }

    static Object read(Req req) {
        User u = req.requireUser();
        Notice n = mine(req, u, req.need("noticeId"));
        if (!n.readBy.containsKey(u.id)) {
            n.readBy.put(u.id, req.store.now());
        }
        return JsonMap.of("noticeId", n.id, "status", "read");
    }

    static Object delete(Req req) {
        User u = req.requireUser();
        List<Notice> found = new ArrayList<>();
        for (String id : WishlistApi.idList(req.need("noticeIds"), "noticeIds")) {
            found.add(mine(req, u, id));
        }
        for (Notice n : found) {
            if (!n.deletedBy.contains(u.id)) {
                n.deletedBy.add(u.id);
            }
        }
        return JsonMap.of("deleted", found.size());
    }

    /** A notice the user can see (not deleted); otherwise an error reply. */
    private static Notice mine(Req req, User u, String id) {
        Notice n = AreaData.of(req.store).notice(id);
        if (n == null || (n.userId != null && !n.userId.equals(u.id)) || n.deletedBy.contains(u.id)) {
            throw new ApiError("No such notice: " + id);
        }
        return n;
    }
}
