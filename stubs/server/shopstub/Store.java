package shopstub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import shopstub.Model.*;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Supplier;

/**
 * Stand-in for the shop's back end: its whole in-memory state, seeded from one data file
 * (system property {@code shop.data}, default stubs/shop-data.json). Public so tests can read and change it.
 * Keys of the file that this class does not type are kept in {@link #raw} and can be read with {@link #read}.
 */
public class Store {

    public static final long DAY = 24L * 3600 * 1000;
    public static final long MINUTE = 60L * 1000;

    public final JsonObject raw;
    public final long startTime = System.currentTimeMillis();
    /** Tests may move the clock with this (ms). */
    public volatile long clockOffset;

    public String latestVersion = "1.0";
    public String minVersion = "1.0";
    public String defaultCurrency = "USD";
    public int defaultCountryId;
    public int newArrivalDays = 14;
    public int flashHoldMinutes = 30;
    public List<Currency> currencies = new ArrayList<>();
    public List<Country> countries = new ArrayList<>();
    public List<Province> provinces = new ArrayList<>();
    public List<Category> categories = new ArrayList<>();
    public List<Provider> providers = new ArrayList<>();
    public List<Product> products = new ArrayList<>();
    public List<ShippingTemplate> shippingTemplates = new ArrayList<>();
    public List<String> searchKeywords = new ArrayList<>();
    public List<CouponDef> coupons = new ArrayList<>();
    public List<UserCoupon> userCoupons = new ArrayList<>();
    public List<User> users = new ArrayList<>();
    public List<Address> addresses = new ArrayList<>();
    public List<Order> orders = new ArrayList<>();
    public List<Comment> comments = new ArrayList<>();
    public List<FlashDeal> flashDeals = new ArrayList<>();
    /** Carts by owner: a user id, or "guest:" + session id. */
    public Map<String, List<CartLine>> carts = new LinkedHashMap<>();

    public final Map<String, Session> sessions = new ConcurrentHashMap<>();
    public final Map<String, Upload> uploads = new ConcurrentHashMap<>();
    /** Per-area state of other endpoint groups, see {@link #ext}. */
    public final Map<String, Object> extState = new ConcurrentHashMap<>();

    private final AtomicLong ids = new AtomicLong(200000);
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new Gson();

    /** Loads the file named by the system property shop.data (default stubs/shop-data.json). */
    public static Store load() {
        return load(Paths.get(System.getProperty("shop.data", "stubs/shop-data.json")));
    }

    public static Store load(Path file) {
        try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return new Store(JsonParser.parseReader(r).getAsJsonObject());
        } catch (IOException e) {
            throw new IllegalStateException("cannot read shop data " + file.toAbsolutePath(), e);
        }
    }

    public Store(JsonObject data) {
        this.raw = data;
        latestVersion = read("latestVersion", String.class, latestVersion);
        minVersion = read("minVersion", String.class, minVersion);
        defaultCurrency = read("defaultCurrency", String.class, defaultCurrency);
        defaultCountryId = read("defaultCountryId", Integer.class, 0);
        newArrivalDays = read("newArrivalDays", Integer.class, newArrivalDays);
        flashHoldMinutes = read("flashHoldMinutes", Integer.class, flashHoldMinutes);
        currencies = list("currencies", Currency.class);
        countries = list("countries", Country.class);
        provinces = list("provinces", Province.class);
        categories = list("categories", Category.class);
        providers = list("providers", Provider.class);
        products = list("products", Product.class);
        shippingTemplates = list("shippingTemplates", ShippingTemplate.class);
        searchKeywords = list("searchKeywords", String.class);
        coupons = list("coupons", CouponDef.class);
        userCoupons = list("userCoupons", UserCoupon.class);
        users = list("users", User.class);
        addresses = list("addresses", Address.class);
        orders = list("orders", Order.class);
        comments = list("comments", Comment.class);
        flashDeals = list("flashDeals", FlashDeal.class);
        Map<String, List<CartLine>> seeded = read("carts",
                new TypeToken<LinkedHashMap<String, List<CartLine>>>() { }.getType(), null);
        if (seeded != null) {
            carts.putAll(seeded);
        }
        if (defaultCountryId == 0 && !countries.isEmpty()) {
            defaultCountryId = countries.get(0).id;
        }
        for (Product p : products) {
            p.createTime = startTime - p.daysOld * DAY;
        }
        for (CouponDef c : coupons) {
            c.effictiveTime = startTime + c.startDay * DAY;
            c.expiredTime = startTime + c.endDay * DAY;
        }
        for (UserCoupon c : userCoupons) {
            c.createTime = startTime + c.createDay * DAY;
        }
        for (Order o : orders) {
            o.createTime = startTime + o.createDay * DAY;
            for (ShippingRecord r : o.shippingRecords) {
                r.createTime = startTime + r.createDay * DAY;
            }
        }
        for (Comment c : comments) {
            c.commentTime = startTime + c.createDay * DAY;
        }
        for (FlashDeal f : flashDeals) {
            f.fsStartTime = startTime + f.startOffsetMinutes * MINUTE;
            f.fsEndTime = f.fsStartTime + f.durationMinutes * MINUTE;
        }
    }

    // ------------------------------------------------------------------ generic access

    /** Reads a top-level key of the data file as {@code type}; {@code def} when absent. */
    public <T> T read(String key, Type type, T def) {
        JsonElement e = raw.get(key);
        if (e == null || e.isJsonNull()) {
            return def;
        }
        return gson.fromJson(e, type);
    }

    /** Reads a top-level array of the data file (empty list when absent). */
    public <T> List<T> list(String key, Class<T> element) {
        List<T> l = read(key, TypeToken.getParameterized(ArrayList.class, element).getType(), null);
        return l == null ? new ArrayList<>() : l;
    }

    /** State of another endpoint group, created on first use; keep it under a key named after the area. */
    @SuppressWarnings("unchecked")
    public synchronized <T> T ext(String key, Supplier<T> create) {
        return (T) extState.computeIfAbsent(key, k -> create.get());
    }

    public long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    /** A fresh numeric id, unique across everything this server creates. */
    public String newId() {
        return String.valueOf(ids.incrementAndGet());
    }

    /** A random hex token (session ids, login tokens); never contains '='. */
    public String newToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    // ------------------------------------------------------------------ look-ups

    public Currency currency(String code) {
        for (Currency c : currencies) {
            if (c.code.equalsIgnoreCase(code) || (c.name != null && c.name.equalsIgnoreCase(code))) {
                return c;
            }
        }
        return null;
    }

    public Country country(String id) {
        for (Country c : countries) {
            if (String.valueOf(c.id).equals(id)) {
                return c;
            }
        }
        return null;
    }

    public Country defaultCountry() {
        Country c = country(String.valueOf(defaultCountryId));
        return c != null ? c : countries.isEmpty() ? null : countries.get(0);
    }

    public Province province(String id) {
        for (Province p : provinces) {
            if (String.valueOf(p.id).equals(id)) {
                return p;
            }
        }
        return null;
    }

    public Provider provider(String id) {
        for (Provider p : providers) {
            if (p.id.equals(id)) {
                return p;
            }
        }
        return null;
    }

    public Product product(String id) {
        for (Product p : products) {
            if (p.id.equals(id)) {
                return p;
            }
        }
        return null;
    }

    /** The product holding the sku. */
    public Product productOfSku(String skuId) {
        for (Product p : products) {
            for (Sku s : p.skus) {
                if (s.id.equals(skuId)) {
                    return p;
                }
            }
        }
        return null;
    }

    public Sku sku(String skuId) {
        Product p = productOfSku(skuId);
        if (p == null) {
            return null;
        }
        for (Sku s : p.skus) {
            if (s.id.equals(skuId)) {
                return s;
            }
        }
        return null;
    }

    /** A category at any level. */
    public Category category(String id) {
        for (Category c : categories) {
            if (c.id.equals(id)) {
                return c;
            }
            for (Category s : c.subCategories) {
                if (s.id.equals(id)) {
                    return s;
                }
            }
        }
        return null;
    }

    public ShippingTemplate shippingTemplate(String id) {
        for (ShippingTemplate t : shippingTemplates) {
            if (t.id.equals(id)) {
                return t;
            }
        }
        return shippingTemplates.isEmpty() ? null : shippingTemplates.get(0);
    }

    public User user(String id) {
        for (User u : users) {
            if (u.id.equals(id)) {
                return u;
            }
        }
        return null;
    }

    public User userByAccount(String account) {
        for (User u : users) {
            if (u.account != null && u.account.equalsIgnoreCase(account)) {
                return u;
            }
        }
        return null;
    }

    /** The user whose login token this is (H5 pages get userToken). */
    public User userByToken(String token) {
        for (User u : users) {
            if (u.token != null && u.token.equals(token)) {
                return u;
            }
        }
        return null;
    }

    public Address address(String deliveryId) {
        for (Address a : addresses) {
            if (a.deliveryId.equals(deliveryId)) {
                return a;
            }
        }
        return null;
    }

    public Order order(String orderId) {
        for (Order o : orders) {
            if (o.orderId.equals(orderId)) {
                return o;
            }
        }
        return null;
    }

    public CouponDef coupon(String id) {
        for (CouponDef c : coupons) {
            if (c.id.equals(id)) {
                return c;
            }
        }
        return null;
    }

    public CouponDef couponByCode(String code) {
        for (CouponDef c : coupons) {
            if (c.code != null && c.code.equalsIgnoreCase(code)) {
                return c;
            }
        }
        return null;
    }

    public FlashDeal flashDeal(String id) {
        for (FlashDeal f : flashDeals) {
            if (f.id.equals(id)) {
                return f;
            }
        }
        return null;
    }

    /** The cart of a user id or guest key, created empty on first use. */
    public List<CartLine> cart(String owner) {
        return carts.computeIfAbsent(owner, k -> new ArrayList<>());
    }

    // ------------------------------------------------------------------ numbers

    /** Parses a numeric string (null or empty = 0). */
    public static BigDecimal num(String s) {
        if (s == null || s.trim().isEmpty()) {
            return BigDecimal.ZERO;
        }
        return new BigDecimal(s.trim());
    }

    /** Plain string with two decimals. */
    public static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** Lowest / highest final and original prices of a product's skus: [finalLow, finalHigh, originLow, originHigh]. */
    public static BigDecimal[] priceRange(Product p) {
        BigDecimal fl = null, fh = null, ol = null, oh = null;
        for (Sku s : p.skus) {
            BigDecimal f = num(s.finalPrice), o = num(s.originalPrice);
            fl = fl == null || f.compareTo(fl) < 0 ? f : fl;
            fh = fh == null || f.compareTo(fh) > 0 ? f : fh;
            ol = ol == null || o.compareTo(ol) < 0 ? o : ol;
            oh = oh == null || o.compareTo(oh) > 0 ? o : oh;
        }
        BigDecimal z = BigDecimal.ZERO;
        return new BigDecimal[] {fl == null ? z : fl, fh == null ? z : fh, ol == null ? z : ol, oh == null ? z : oh};
    }

    /** Stock of a product: the sum over its skus. */
    public static int stock(Product p) {
        int n = 0;
        for (Sku s : p.skus) {
            n += Math.max(0, s.availableQuantity);
        }
        return n;
    }
}
