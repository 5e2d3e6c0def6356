package shopstub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the shop's back end: the data model of its in-memory state. Field names follow the keys of
 * stubs/shop-data.json (read with Gson); amounts are plain numeric strings in the base currency (US $, rate 1);
 * times in the file are day or minute offsets from the server's start, turned into epoch ms by {@link Store}.
 */
public final class Model {

    private Model() {
    }

    /** A picture: https://img.shop.example/&lt;name&gt;.png with its size. */
    public static class Snapshot {
        public String id;
        public String url;
        public double width;
        public double height;
    }

    /** A currency; {@code rate} = units of it per base unit. */
    public static class Currency {
        public String code;
        public String name;
        public String symbol;
        public double rate;
        /** ISO 4217 number, e.g. "840". */
        public String numericCode;
    }

    /** A shippable country; shipping fees are multiplied by {@code shippingFactor}. */
    public static class Country {
        public int id;
        public String countryCode;
        public String countryName;
        public double shippingFactor = 1;
        public int extraDays;
    }

    public static class Province {
        public int id;
        public int countryId;
        public String provinceCode;
        public String provinceName;
    }

    /** A category; top ones hold subcategories, products point at a subcategory id. */
    public static class Category {
        public String id;
        public String name;
        public Snapshot ico;
        public List<Category> subCategories = new ArrayList<>();
    }

    /** A store (provider). */
    public static class Provider {
        public String id;
        public String shopName;
        public String title;
        public String description;
        public String slogan;
        public Snapshot logo;
        public Snapshot shopBackground;
        public boolean selfSupport;
        /** Shown store coupons: code + discount text; the code must match a {@link CouponDef#code}. */
        public List<Map<String, String>> coupons = new ArrayList<>();
        public int followQuantity;
    }

    public static class BasicProp {
        public String id;
        public String name;
        public String value;
    }

    public static class Sku {
        public String id;
        public String originalPrice;
        public String finalPrice;
        public Map<String, String> skuAttributes = new LinkedHashMap<>();
        public int availableQuantity;
        public String description;
    }

    /** A price offer on another site (price compare). */
    public static class CompareOffer {
        public Snapshot websiteLogo;
        public String price;
        public String url;
        public String imageUrl;
    }

    public static class Product {
        public String id;
        public String title;
        public String providerId;
        /** Subcategory id. */
        public String categoryId;
        public String description;
        public String richDescription;
        public Snapshot snapshot;
        public List<Snapshot> detailImages = new ArrayList<>();
        /** [sic] as the app spells it: attribute name to its values. */
        public Map<String, List<String>> skuAttributtes = new LinkedHashMap<>();
        public List<Sku> skus = new ArrayList<>();
        public List<BasicProp> basicProps = new ArrayList<>();
        public int soldQuantity;
        public int todaySoldQuantity;
        /** Days since it was listed; new arrivals are those listed within {@link Store#newArrivalDays}. */
        public int daysOld;
        public boolean onSale = true;
        public int productStatus = 1;
        public String shippingTemplateId;
        public String returnPolicy;
        public String sizeChartId;
        public String availabilityScope;
        public boolean guaranteedLowestPrice;
        public boolean couponEnable = true;
        public boolean hotCake;
        public int purchaseQuantityPerUserUpperLimit;
        /** "0" men, "1" women, "all" for both (recommend list). */
        public String genre;
        public List<String> keywords = new ArrayList<>();
        public List<CompareOffer> compare = new ArrayList<>();
        /** Set by the loader. */
        public transient long createTime;
    }

    public static class ShippingMode {
        public String type;
        public String typeName;
        /** Base fee per unit. */
        public String shippingFee;
        public int minDays;
        public int maxDays;
    }

    public static class ShippingTemplate {
        public String id;
        public List<ShippingMode> modes = new ArrayList<>();
    }

    /** A coupon definition: redeemable by {@link #code} or held by users as {@link UserCoupon}s. */
    public static class CouponDef {
        public String id;
        public String code;
        public String description;
        /** null = any store. */
        public String providerId;
        /** 0 fixed amount, 1 percent. */
        public int discountType;
        public String fixedDiscount;
        /** Fraction, e.g. "0.10". */
        public String percentDiscount;
        public String limitOfTotalProductPrice;
        public int startDay;
        public int endDay;
        public transient long effictiveTime;
        public transient long expiredTime;
    }

    /** A coupon held by a user. */
    public static class UserCoupon {
        public String id;
        public String userId;
        public String couponId;
        public int leftUseTimes = 1;
        public int createDay;
        public transient long createTime;
    }

    public static class User {
        public String id;
        public String account;
        public String passwordMd5;
        public String firstName;
        public String lastName;
        /** "0" male, "1" female, or null. */
        public String gender;
        public long birthday;
        public Snapshot avatar;
        public boolean aliance;
        public String currency;
        public String thirdPartId;
        public String source;
        public String fbLikes;
        public String token;
        public List<String> wishlist = new ArrayList<>();
        public List<String> followedProviders = new ArrayList<>();
        public List<String> devices = new ArrayList<>();
    }

    public static class Address {
        public String deliveryId;
        public String userId;
        public String countryId;
        public String provinceId;
        public String province;
        public String cityId;
        public String city;
        public String address;
        public String recipients;
        public String mobile;
        public String telephone;
        public String postcode;
        public boolean defaultAddress;
    }

    /** One line of a cart; {@code flashId} set when grabbed in a flash deal (priced fsPrice until fsEndTime). */
    public static class CartLine {
        public String skuId;
        public int quantity;
        public String shippingType;
        public String userRemark;
        public String shareLinkId;
        public String flashId;
        public long fsEndTime;
        public String fsPrice;
        public long addedTime;
    }

    public static class OrderLine {
        public String orderSkuMappingId;
        public String productId;
        public String skuId;
        public int quantity;
        public String originalPrice;
        /** Unit price paid. */
        public String orderPrice;
        /** Shipping fee of the whole line. */
        public String shippingFee;
        public String shippingType;
        public int minDays;
        public int maxDays;
        public String userRemark;
        public String shareLinkId;
        public String flashId;
        public boolean commented;
    }

    public static class ShippingRecord {
        public String id;
        public String provider;
        public String serialNumber;
        public String url;
        public String courierId;
        public int createDay;
        public long createTime;
    }

    public static class Order {
        public String orderId;
        public String serialNo;
        public String parentOrderId;
        public String userId;
        public int createDay;
        public long createTime;
        /** common/OrderStatus: 0 unpaid, 1 shipping, 2 shipped, 3 completed, 4 closed, 5 refund processing, ... */
        public int status;
        public String deliveryId;
        public String countryId;
        public String country;
        public String provinceId;
        public String province;
        public String cityId;
        public String city;
        public String districtId;
        public String recipients;
        public String mobile;
        public String telephone;
        public String postcode;
        public String address;
        public List<OrderLine> items = new ArrayList<>();
        public String productTotalPrice;
        public String totalShippingFee;
        /** Coupon discount or null. */
        public String coupon;
        public String userCouponId;
        public String orderTotalPrice;
        public String actualPay;
        public boolean paypalExpressPay;
        public String payMethod;
        public long payTime;
        /** Flash orders hold the flash price until this time (ms) while unpaid. */
        public long fsEndTime;
        public String refundReasonId;
        public List<ShippingRecord> shippingRecords = new ArrayList<>();
    }

    public static class Comment {
        public String id;
        public String productId;
        public String skuId;
        public String orderItemId;
        public String userId;
        public String userName;
        public String userAvatar;
        public String title;
        public String overall;
        /** e.g. "4.0" */
        public String overallScore;
        public int createDay;
        public long commentTime;
        public List<String> imageIds = new ArrayList<>();
    }

    /** A flash (lightning) deal: {@code fsLimit} pieces of a sku at {@code fsPrice} during its window. */
    public static class FlashDeal {
        public String id;
        public String productId;
        public String skuId;
        public String fsPrice;
        public int fsLimit;
        public int startOffsetMinutes;
        public int durationMinutes;
        public Snapshot flashImg;
        public transient long fsStartTime;
        public transient long fsEndTime;
        /** Users who grabbed it. */
        public List<String> takenBy = new ArrayList<>();
        /** Users who asked for a reminder. */
        public List<String> notify = new ArrayList<>();
    }

    /** An uploaded file (avatar, comment picture), served back on img.shop.example/upload/&lt;id&gt;. */
    public static class Upload {
        public String id;
        public String contentType;
        public byte[] bytes;
    }

    /** A client session: the sid cookie, the logged-in user (or null) and the chosen currency. */
    public static class Session {
        public String id;
        public String userId;
        public String currency;
    }
}
