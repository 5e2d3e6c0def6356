package shopstub;

import shopstub.Model.Snapshot;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the shop's back end: the data model of the areas added to the core (banners, promotions, daily deals,
 * advertising, advertorials, follows, notices, payment). Field names follow the keys of stubs/shop-data.json; times in
 * the file are day offsets from the server's start ("...Day"), turned into epoch ms by {@link AreaData}.
 */
public final class AreaModel {

    private AreaModel() {
    }

    /** A home banner or a promotion: where a tap goes is {@code logicPage} + {@code parameters}. */
    public static class Promotion {
        public String id;
        public String title;
        public String shortName;
        public String description;
        /** 0 sale. */
        public int type;
        public int rank;
        public int startDay;
        public int endDay;
        public Snapshot snapshotImage;
        public List<Snapshot> detailImages = new ArrayList<>();
        public String logicPage;
        public int logicPageId;
        public Map<String, String> parameters = new LinkedHashMap<>();
        public boolean useHtml;
        public String ruleUrl;
        /** The store running it, or null for the whole shop. */
        public String providerId;
        public List<String> productIds = new ArrayList<>();
        public transient long startTime;
        public transient long expiredTime;
    }

    /** Today's deals: the products, renewed every {@code periodHours} from the server's start. */
    public static class DailyDeals {
        public int periodHours = 24;
        public List<String> productIds = new ArrayList<>();
    }

    /** A section of an advertising page: a tag and its products. */
    public static class AdTag {
        public int id;
        public String name;
        public List<String> productIds = new ArrayList<>();
    }

    /** A home-page advertising strip entry and its tag sections. */
    public static class Advertising {
        public int id;
        public String title;
        public String description;
        public Snapshot snapshotImage;
        public int rank;
        public List<AdTag> tags = new ArrayList<>();
    }

    /** An author of advertorials who is not a store (creatorType "user"). */
    public static class Author {
        public String id;
        public String name;
        public Snapshot avatar;
    }

    public static class AdvertorialItem {
        public String id;
        /** "text" or "image". */
        public String itemType;
        public int rank;
        public String textValue;
        public Snapshot image;
    }

    /** An article ("trend"): its creator is a store (creatorType "provider") or an {@link Author} ("user"). */
    public static class Advertorial {
        public String id;
        public String title;
        public Snapshot coverImage;
        public int createDay;
        public String creatorId;
        public String creatorType;
        public List<AdvertorialItem> itemList = new ArrayList<>();
        public List<String> productIds = new ArrayList<>();
        /** Users who like it, in the order they liked it. */
        public List<String> likedBy = new ArrayList<>();
        public transient long createTime;
    }

    public static class AdvertorialComment {
        public String id;
        public String advertorialId;
        public String content;
        public String creatorId;
        /** "user" or "provider". */
        public String creatorType;
        public int createDay;
        public String toCommentId;
        public String toUserId;
        public String toUserType;
        public transient long createTime;
    }

    /** A user's follow of a user (advertorial author); stores followed are in Model.User#followedProviders. */
    public static class Follow {
        public String userId;
        public String beFollowedUserId;
        public String beFollowedUserType;
    }

    /** A notice; {@code userId} null = to every user. Read and deleted state is kept per user. */
    public static class Notice {
        public String id;
        public String userId;
        public String content;
        public Snapshot image;
        public int createDay;
        public int expireDay;
        public String logicPage;
        public String logicPageId;
        public boolean useHtml;
        public Map<String, String> parameters = new LinkedHashMap<>();
        /** User id to the time (ms) it was read (a day offset in the data file). */
        public Map<String, Long> readBy = new LinkedHashMap<>();
        public List<String> deletedBy = new ArrayList<>();
        public transient long createTime;
        public transient long expiredTime;
    }

    /** A payment method offered on the pay host ({@code id} "paypal" with or without {@code useNative}, or a card method). */
    public static class PayMethod {
        public String id;
        public String name;
        public String checkOutUrl;
        public String sandboxCheckOutUrl;
        public boolean useNative;
        public Snapshot snapshotImage;
    }

    /** A card brand: the card number must start with one of {@code prefixes} and have one of {@code lengths}. */
    public static class CardType {
        public String id;
        public String name;
        public Snapshot snapshotImage;
        public List<String> prefixes = new ArrayList<>();
        public List<Integer> lengths = new ArrayList<>();
    }

    /** A card saved by a user. */
    public static class CreditCard {
        public String id;
        public String userId;
        public String cardNo;
        public String cardType;
        /** YYMM. */
        public String expireDate;
        public boolean defaultCard;
        public int createDay;
        public transient long createTime;
    }

    /** The PayPal account that approves Express checkouts of guests (its address pre-fills the Express form). */
    public static class PaypalBuyer {
        public String payerId;
        public String firstName;
        public String lastName;
        public String email;
        public String countryId;
        public String provinceId;
        public String province;
        public String city;
        public String address;
        public String postcode;
        public String mobile;
    }

    /** A PayPal web checkout started by /initcheckout (token → order and the app's return URLs). */
    public static class PaypalCheckout {
        public String token;
        public String orderId;
        public String payMethod;
        public String successUrl;
        public String cancelUrl;
        /** Amount and currency code the app sent in orderJson. */
        public String amount;
        public String currencyCode;
        public long createTime;
    }

    /** A PayPal Express checkout (start-express-checkout or init): token → order, payer and return URLs. */
    public static class ExpressCheckout {
        public String token;
        public String orderId;
        public String payerId;
        /** The user who started it, null for a guest. */
        public String userId;
        public String successUrl;
        public String cancelUrl;
        /** Shipping address confirmed at /pay/express/finish (the app's orderAddress JSON). */
        public Map<String, Object> shipAddress;
        public long createTime;
    }

    /** A payment attempt and its outcome (kept for tests and /logPayFailRecord). */
    public static class PayRecord {
        public String id;
        public String userId;
        public String orderId;
        /** paypal_native, paypal_web, paypal_express, card, or "log" for /logPayFailRecord. */
        public String kind;
        public String amount;
        public boolean paid;
        public String content;
        public String source;
        public long time;
    }
}
