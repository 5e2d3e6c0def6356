/*
 * Each handler bound by register reads the request's parameters, works on the users, sessions and
 * side maps kept in the shared Store, and either throws ApiError with a message or returns a
 * JsonMap body. Login, regist and thirdPartLogin tie the session to a user only through
 * startSession. On a user's first session it issues a token, then logs the session in and moves
 * onto the user any Facebook likes held under that session id. Uploads and the reset outbox stay
 * in the Store, where later calls can read them.
 */
package shopstub;

import shopstub.Model.*;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the shop's back end: accounts (/userlogin/*, /user/* profile). Login checks the MD5 of the password
 * against the stored one; login, register and third-party login tie the session (sid cookie) to the user.
 */
public final class AccountApi {

    private AccountApi() {
    }

    public static void register(ShopServer s) {
        String api = ShopServer.API;
        s.route(api, "/userlogin/login", AccountApi::login);
        s.route(api, "/userlogin/regist", AccountApi::regist);
        s.route(api, "/userlogin/third-part-login", AccountApi::thirdPartLogin);
        s.route(api, "/userlogin/is-available-account", AccountApi::isAvailableAccount);
        s.route(api, "/userlogin/reset-password", AccountApi::resetPassword);
        s.route(api, "/userlogin/logout", AccountApi::logout);
        s.route(api, "/userlogin/switch-currency", AccountApi::switchCurrency);
        s.route(api, "/userlogin/register-device", AccountApi::registerDevice);
        s.route(api, "/user/get-user-info", AccountApi::userInfo);
        s.route(api, "/user/update-user-profile", AccountApi::updateProfile);
        s.route(api, "/user/update-avatar", AccountApi::updateAvatar);
        s.route(api, "/user/save-fb-likes", AccountApi::saveFbLikes);
        s.route(api, "/user/relate-express-order", AccountApi::relateExpressOrder);
    }

    /** Reset mails "sent" by reset-password: {to, time}. */
    public static List<JsonMap> outbox(Store store) {
        return store.ext("account.outbox", ArrayList::new);
    }

    static Object login(Req req) {
        String email = req.param("email", "").trim();
        String password = req.param("password", "");
        User u = req.store.userByAccount(email);
        if (email.isEmpty() || password.isEmpty()) {
            throw new ApiError("Please enter your email and password.");
        }
        if (u == null || u.passwordMd5 == null) {
            throw new ApiError("This email is not registered.");
        }
        if (!u.passwordMd5.equalsIgnoreCase(password)) {
            throw new ApiError("Incorrect password.");
        }
        startSession(req, u);
        return JsonMap.of("token", u.token, "id", u.id);
    }

    static Object regist(Req req) {
        String email = req.param("email", "").trim();
        String password = req.param("password", "");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new ApiError("Please enter a valid email address.");
        }
        if (password.isEmpty()) {
            throw new ApiError("Please enter a password.");
        }
        if (req.store.userByAccount(email) != null) {
            throw new ApiError("This email is already registered.");
        }
        User u = new User();
        u.id = req.store.newId();
        u.account = email;
        u.passwordMd5 = password.toLowerCase();
        u.firstName = req.param("firstName", "");
        u.lastName = req.param("lastName", "");
        u.source = "0";
        req.store.users.add(u);
        startSession(req, u);
        return JsonMap.of("id", u.id, "firstName", u.firstName, "lastName", u.lastName, "account", u.account,
                "token", u.token);
    }

    static Object thirdPartLogin(Req req) {
        String thirdPartId = req.need("thirdPartId");
        String source = req.param("source", "1");
        String email = req.param("email", "").trim();
        User u = null;
        for (User x : req.store.users) {
            if (thirdPartId.equals(x.thirdPartId) && source.equals(x.source)) {
                u = x;
            }
        }
        if (u == null && !email.isEmpty()) {
            u = req.store.userByAccount(email);
            if (u != null && u.thirdPartId == null) {
                u.thirdPartId = thirdPartId;
            }
        }
        if (u == null) {
            u = new User();
            u.id = req.store.newId();
            u.account = email.isEmpty() ? null : email;
            u.thirdPartId = thirdPartId;
            u.source = source;
            req.store.users.add(u);
        }
        if (u.firstName == null || u.firstName.isEmpty()) {
            u.firstName = req.param("firstName", "");
        }
        if (u.lastName == null || u.lastName.isEmpty()) {
            u.lastName = req.param("lastName", "");
        }
        if (u.gender == null) {
            u.gender = gender(req.param("gender"));
        }
        String avatarLink = req.param("avatarLink");
        if (u.avatar == null && avatarLink != null && !avatarLink.isEmpty()) {
            u.avatar = new Snapshot();
            u.avatar.url = avatarLink;
            u.avatar.width = 200;
            u.avatar.height = 200;
        }
        startSession(req, u);
        return JsonMap.of("token", u.token, "id", u.id);
    }

    static Object isAvailableAccount(Req req) {
        String account = req.need("account");
        return JsonMap.of("isAvailable", req.store.userByAccount(account) == null);
    }

    static Object resetPassword(Req req) {
        String email = req.need("email");
        User u = req.store.userByAccount(email);
        if (u == null || u.passwordMd5 == null) {
            throw new ApiError("This email is not registered.");
        }
        outbox(req.store).add(JsonMap.of("to", u.account, "subject", "Reset your password", "time", req.store.now()));
        return JsonMap.of();
    }

    static Object logout(Req req) {
        req.session().userId = null;
        return JsonMap.of();
    }

    static Object switchCurrency(Req req) {
        Currency c = req.store.currency(req.need("currency"));
        if (c == null) {
            throw new ApiError("Unknown currency.");
        }
        req.session().currency = c.code;
        User u = req.user();
        if (u != null) {
            u.currency = c.code;
        }
        return JsonMap.of("currency", c.code);
    }

    static Object registerDevice(Req req) {
        String device = req.param("deviceToken", req.header("User-Agent"));
        User u = req.user();
        if (u != null && device != null && !u.devices.contains(device)) {
            u.devices.add(device);
        }
        return JsonMap.of();
    }

    static Object userInfo(Req req) {
        User u = req.requireUser();
        return JsonMap.of("userInfo", userJson(req, u));
    }

    /** The UserBean shape. */
    static JsonMap userJson(Req req, User u) {
        return JsonMap.of(
                "id", u.id,
                "account", u.account,
                "firstName", u.firstName,
                "lastName", u.lastName,
                "gender", u.gender,
                "birthday", u.birthday,
                "avatar", Views.snapshot(u.avatar),
                "aliance", u.aliance,
                "wishProductQuantity", u.wishlist.size(),
                "followedProviderQuantity", u.followedProviders.size());
    }

    static Object updateProfile(Req req) {
        User u = req.requireUser();
        if (req.param("firstName") != null) {
            u.firstName = req.param("firstName").trim();
        }
        if (req.param("lastName") != null) {
            u.lastName = req.param("lastName").trim();
        }
        if (req.param("gender") != null) {
            u.gender = gender(req.param("gender"));
        }
        String birthday = req.param("birthday");
        if (birthday != null && !birthday.trim().isEmpty()) {
            try {
                u.birthday = Long.parseLong(birthday.trim());
            } catch (NumberFormatException e) {
                throw new ApiError("Invalid birthday.");
            }
        }
        return JsonMap.of();
    }

    static Object updateAvatar(Req req) {
        User u = req.requireUser();
        Req.Part part = req.part("avatar");
        if (part == null || part.data.length == 0) {
            throw new ApiError("No picture received.");
        }
        Upload up = saveUpload(req, part);
        int[] size = imageSize(part.data);
        Snapshot s = new Snapshot();
        s.id = up.id;
        s.url = "https://" + ShopServer.IMG + "/upload/" + up.id + ".png";
        s.width = size[0];
        s.height = size[1];
        u.avatar = s;
        return JsonMap.of("image", JsonMap.of("id", s.id, "url", s.url, "width", size[0], "height", size[1]));
    }

    /**
     * The app posts the likes beside the Facebook sign-in, often before third-part-login has tied the session to
     * the user: they are then kept with the session and given to the user it logs in.
     */
    static Object saveFbLikes(Req req) {
        String likes = req.param("fbLikes", "[]");
        User u = req.user();
        if (u == null) {
            pendingLikes(req.store).put(req.session().id, likes);
        } else {
            u.fbLikes = likes;
        }
        return JsonMap.of();
    }

    private static Map<String, String> pendingLikes(Store store) {
        return store.ext("account.pendingLikes", ConcurrentHashMap::new);
    }

    /** Attaches a guest PayPal Express order to the user who just logged in / registered. */
    static Object relateExpressOrder(Req req) {
        User u = req.requireUser();
        Order o = req.store.order(req.need("orderId"));
        if (o == null) {
            throw new ApiError("Order not found.");
        }
        if (o.userId == null || o.userId.startsWith("guest:")) {
            o.userId = u.id;
        } else if (!o.userId.equals(u.id)) {
            throw new ApiError("This order belongs to another account.");
        }
        return JsonMap.of();
    }

    // ------------------------------------------------------------------ helpers

    private static void startSession(Req req, User u) {
        if (u.token == null) {
            u.token = req.store.newToken();
        }
        req.login(u);
        String likes = pendingLikes(req.store).remove(req.session().id);
        if (likes != null) {
            u.fbLikes = likes;
        }
    }

    /** "0" male / "1" female from the app's codes or Facebook's words; anything else stays as sent. */
    static String gender(String g) {
        if (g == null) {
            return null;
        }
        if (g.equalsIgnoreCase("male") || g.equals("0")) {
            return "0";
        }
        if (g.equalsIgnoreCase("female") || g.equals("1")) {
            return "1";
        }
        return g.isEmpty() ? null : g;
    }

    /** Keeps an uploaded file; it is served back at img.shop.example/upload/&lt;id&gt;.png. */
    static Upload saveUpload(Req req, Req.Part part) {
        Upload up = new Upload();
        up.id = req.store.newId();
        up.contentType = part.contentType == null ? "application/octet-stream" : part.contentType;
        up.bytes = part.data;
        req.store.uploads.put(up.id, up);
        return up;
    }

    /** Width and height of an uploaded picture (200x200 when it cannot be read). */
    static int[] imageSize(byte[] data) {
        try {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
            if (img != null) {
                return new int[] {img.getWidth(), img.getHeight()};
            }
        } catch (Exception ignored) {
            // not a picture ImageIO knows
        }
        return new int[] {200, 200};
    }
}
