package shopstub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import shopstub.AreaModel.CardType;
import shopstub.AreaModel.CreditCard;
import shopstub.AreaModel.ExpressCheckout;
import shopstub.AreaModel.PayMethod;
import shopstub.AreaModel.PayRecord;
import shopstub.AreaModel.PaypalBuyer;
import shopstub.AreaModel.PaypalCheckout;
import shopstub.Model.Country;
import shopstub.Model.Address;
import shopstub.Model.Order;
import shopstub.Model.OrderLine;
import shopstub.Model.Province;
import shopstub.Model.User;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the shop's back end: payment, on the pay host (methods, PayPal web token, native PayPal check, card
 * payment, card types and saved cards, paid-order info, failure log) and the API host (PayPal Express). There is no
 * billing service behind it, so no payment is ever taken: a native PayPal payment is not verified, a card is declined
 * and PayPal never confirms, and the order stays unpaid. Every answer is worked out from the order's state, so a test
 * that marks an order paid itself (status 1 or 6, payMethod, payTime) gets the paid answers. Its PayPal pages
 * (checkout, Express approval, the return pages that call the app's js2android.payCallback) are on m.shop.example.
 */
public final class PayApi {

    /** Where the app's PayPal web view goes: checkOutUrl with the token placed into {{token}}. */
    public static final String CHECKOUT_PAGE = "/paypal/checkout";
    public static final String CHECKOUT_APPROVE = "/paypal/checkout/approve";
    public static final String EXPRESS_PAGE = "/paypal/express";
    public static final String EXPRESS_APPROVE = "/paypal/express/approve";

    private static final Pattern CALLBACK_ORDER = Pattern.compile("/pay/([^/?]+)/callback");
    /** Escapes &lt; &gt; &amp; ' = so the JSON text can sit in a script. */
    private static final Gson SCRIPT_GSON = new Gson();

    private PayApi() {
    }

    public static void register(ShopServer s) {
        String pay = ShopServer.PAY;
        s.route(pay, "/getpaymethod", PayApi::payMethods);
        s.route(pay, "/isNativePaypalApiValide", PayApi::nativePaypalValid);
        s.route(pay, "/initcheckout", PayApi::initCheckout);
        s.route(pay, "/doMobileCheckOut", PayApi::mobileCheckOut);
        s.route(pay, "/logPayFailRecord", PayApi::logPayFail);
        s.route(pay, "/getcompletedorderpayinfo", PayApi::completedOrderPayInfo);
        s.route(pay, "/easypay/submitEasyPay", PayApi::submitEasyPay);
        s.route(pay, "/listCreditType", PayApi::cardTypes);
        s.route(pay, "/creditcard/list-cards", PayApi::creditCards);
        String api = ShopServer.API;
        s.route(api, "/pay/express/start-express-checkout", PayApi::startExpress);
        s.route(api, "/pay/express/init", PayApi::initExpress);
        s.route(api, "/pay/express/confirm", PayApi::confirmExpress);
        s.route(api, "/pay/express/finish", PayApi::finishExpress);
        String h5 = ShopServer.H5;
        s.route(h5, CHECKOUT_PAGE, PayApi::checkoutPage);
        s.route(h5, CHECKOUT_APPROVE, PayApi::checkoutApprove);
        s.route(h5, EXPRESS_PAGE, PayApi::expressPage);
        s.route(h5, EXPRESS_APPROVE, PayApi::expressApprove);
        s.routePrefix(h5, "/pay/", PayApi::callbackPage);
        s.routePrefix(h5, "/order/detail/", PayApi::orderDetailPage);
    }

    // ------------------------------------------------------------------ helpers

    /** Paid = neither unpaid (0) nor closed unpaid (4). */
    public static boolean paid(Order o) {
        return o.status != 0 && o.status != 4;
    }

    /** A pay-host error: error/message plus success:false. */
    static ApiError payError(String message) {
        return new ApiError(message).with("success", false);
    }

    static Order order(Req req, String orderId) {
        Order o = orderId == null ? null : req.store.order(orderId);
        if (o == null) {
            throw payError("No such order: " + orderId);
        }
        return o;
    }

    /** The order, which must belong to the session's user (a guest's own Express order also counts). */
    static Order ownOrder(Req req, String orderId) {
        Order o = order(req, orderId);
        User u = req.user();
        boolean mine = o.userId == null || (u != null && o.userId.equals(u.id))
                || o.userId.equals("guest:" + req.session().id);
        if (!mine) {
            throw payError("No such order: " + orderId);
        }
        return o;
    }

    static PayRecord record(Req req, String kind, Order o, String userId, String amount, boolean paid, String content) {
        PayRecord r = new PayRecord();
        r.id = req.store.newId();
        r.kind = kind;
        r.orderId = o == null ? null : o.orderId;
        r.userId = userId;
        r.amount = amount;
        r.paid = paid;
        r.content = content;
        r.time = req.store.now();
        AreaData.of(req.store).payRecords.add(r);
        return r;
    }

    static String methodName(AreaData d, String id) {
        if (id == null) {
            return null;
        }
        if (id.equals("paypal_express")) {
            return "PayPal Express";
        }
        PayMethod m = d.payMethod(id);
        return m == null ? id : m.name;
    }

    static boolean sameAmount(String a, String b) {
        try {
            return Store.num(a).compareTo(Store.num(b)) == 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * What the app is asked to pay for the order in the session's currency, worked out as its pay info is (each line's
     * unit price and the fee and coupon converted, then added up), so that the amounts it sends back match.
     */
    static String payAmount(Req req, Order o) {
        BigDecimal sum = BigDecimal.ZERO;
        for (OrderLine l : o.items) {
            sum = sum.add(new BigDecimal(req.price(l.orderPrice)).multiply(BigDecimal.valueOf(l.quantity)));
        }
        sum = sum.add(new BigDecimal(req.price(o.totalShippingFee)));
        if (o.coupon != null) {
            sum = sum.subtract(new BigDecimal(req.price(o.coupon)));
        }
        return Store.money(sum.max(BigDecimal.ZERO));
    }

    static JsonMap payMethod(PayMethod m) {
        return JsonMap.of(
                "id", m.id,
                "name", m.name,
                "checkOutUrl", m.checkOutUrl,
                "sandboxCheckOutUrl", m.sandboxCheckOutUrl,
                "useNative", m.useNative,
                "snapshotImage", Views.snapshot(m.snapshotImage));
    }

    // ------------------------------------------------------------------ pay host

    static Object payMethods(Req req) {
        List<JsonMap> out = new ArrayList<>();
        for (PayMethod m : AreaData.of(req.store).payMethods) {
            out.add(payMethod(m));
        }
        return JsonMap.of("success", true, "object", out);
    }

    static Object nativePaypalValid(Req req) {
        boolean any = false;
        for (PayMethod m : AreaData.of(req.store).payMethods) {
            any |= "paypal".equals(m.id) && m.useNative;
        }
        return JsonMap.of("success", true, "object", any);
    }

    /** A PayPal web token for an unpaid order; the order comes from the successUrl /pay/&lt;orderId&gt;/callback. */
    static Object initCheckout(Req req) {
        CartApi.releaseExpired(req.store);
        String method = req.param("payMethod", "");
        PayMethod m = AreaData.of(req.store).payMethod(method);
        if (m == null || !method.startsWith("paypal")) {
            throw payError("Unknown PayPal method: " + method);
        }
        String successUrl = req.param("successUrl", "");
        Matcher mm = CALLBACK_ORDER.matcher(successUrl);
        if (!mm.find()) {
            throw payError("successUrl must be the order's /pay/<orderId>/callback page");
        }
        Order o = ownOrder(req, mm.group(1));
        if (paid(o)) {
            throw payError("Order " + o.serialNo + " is already paid.");
        }
        if (o.status == 4) {
            throw payError("Order " + o.serialNo + " is closed.");
        }
        String amount = null;
        String currency = req.currency().code;
        try {
            JsonObject json = JsonParser.parseString(req.need("orderJson")).getAsJsonObject();
            JsonElement pay = json.get("actualPay");
            amount = pay == null || pay.isJsonNull() ? null : pay.getAsString();
            JsonElement cur = json.get("currentyCode");
            currency = cur == null || cur.isJsonNull() ? currency : cur.getAsString();
        } catch (RuntimeException e) {
            throw payError("orderJson is not the order's pay info");
        }
        if (amount != null && !sameAmount(amount, payAmount(req, o))) {
            throw payError("The amount " + amount + " does not match order " + o.serialNo + ".");
        }
        PaypalCheckout c = new PaypalCheckout();
        c.token = "EC-" + req.store.newToken().substring(0, 17).toUpperCase(Locale.ROOT);
        c.orderId = o.orderId;
        c.payMethod = method;
        c.successUrl = successUrl;
        c.cancelUrl = req.param("cancelUrl", "");
        c.amount = amount != null ? amount : payAmount(req, o);
        c.currencyCode = currency;
        c.createTime = req.store.now();
        AreaData.of(req.store).paypalCheckouts.put(c.token, c);
        return JsonMap.of("success", true, "object", c.token);
    }

    /**
     * The native PayPal SDK's proof of payment (sessionId) for the order. Answered as the app reads it (a JSON
     * string): empty = paid; otherwise the reason. With no billing service the payment is never verified.
     */
    static Object mobileCheckOut(Req req) {
        CartApi.releaseExpired(req.store);
        String orderNo = req.param("orderNo", "");
        String userId = req.param("userId", "");
        String sessionId = req.param("sessionId", "");
        Order o = req.store.order(orderNo);
        String reason;
        if (o == null) {
            reason = "Order " + orderNo + " was not found.";
        } else if (o.userId != null && !o.userId.equals(userId)) {
            reason = "Order " + orderNo + " does not belong to user " + userId + ".";
        } else if (paid(o)) {
            record(req, "paypal_native", o, userId, req.param("amount"), true, sessionId);
            return new ShopServer.Reply(200, "application/json; charset=utf-8", new byte[0]);
        } else if (sessionId.isEmpty()) {
            reason = "No PayPal payment id was sent for order " + o.serialNo + ".";
        } else if (!sameAmount(req.param("amount"), payAmount(req, o))) {
            reason = "The amount " + req.param("amount") + " does not match order " + o.serialNo + ".";
        } else {
            reason = "PayPal payment " + sessionId + " could not be verified; order " + o.serialNo
                    + " is still unpaid.";
        }
        record(req, "paypal_native", o, userId, req.param("amount"), false, reason);
        return json(SCRIPT_GSON.toJson(reason));
    }

    static ShopServer.Reply json(String text) {
        return new ShopServer.Reply(200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    /** Stores the app's failure report; answers its id as a JSON string. */
    static Object logPayFail(Req req) {
        PayRecord r = record(req, "log", null, req.param("userId"), null, false, req.param("content", ""));
        r.source = req.param("source");
        return json(SCRIPT_GSON.toJson(r.id));
    }

    /** How a paid order was paid; the order number may be a parent order's. */
    static Object completedOrderPayInfo(Req req) {
        String orderNo = req.need("orderNo");
        Order o = req.store.order(orderNo);
        if (o == null) {
            for (Order x : req.store.orders) {
                if (orderNo.equals(x.parentOrderId)) {
                    o = x;
                    break;
                }
            }
        }
        if (o == null) {
            throw payError("No such order: " + orderNo);
        }
        if (!paid(o) || o.payMethod == null) {
            throw payError("Order " + o.serialNo + " has not been paid.");
        }
        return JsonMap.of("success", true, "object", JsonMap.of(
                "paymentMethod", methodName(AreaData.of(req.store), o.payMethod),
                "payTime", o.payTime,
                "orderId", o.orderId));
    }

    static Object cardTypes(Req req) {
        List<JsonMap> out = new ArrayList<>();
        for (CardType t : AreaData.of(req.store).cardTypes) {
            out.add(JsonMap.of("id", t.id, "name", t.name, "snapshotImage", Views.snapshot(t.snapshotImage)));
        }
        return JsonMap.of("success", true, "object", out);
    }

    static Object creditCards(Req req) {
        User u = req.user();
        if (u == null) {
            throw ApiError.needLogin().with("success", false);
        }
        List<CreditCard> mine = new ArrayList<>();
        for (CreditCard c : AreaData.of(req.store).creditCards) {
            if (u.id.equals(c.userId)) {
                mine.add(c);
            }
        }
        // default card first, then the newest
        mine.sort((a, b) -> a.defaultCard != b.defaultCard ? (a.defaultCard ? -1 : 1)
                : Long.compare(b.createTime, a.createTime));
        List<JsonMap> out = new ArrayList<>();
        for (CreditCard c : mine) {
            out.add(JsonMap.of(
                    "id", c.id,
                    "userId", c.userId,
                    "cardNo", c.cardNo,
                    "cardType", c.cardType,
                    "expireDate", c.expireDate,
                    "defaultCard", c.defaultCard,
                    "createTime", c.createTime));
        }
        return JsonMap.of("success", true, "creditCards", out);
    }

    /** Luhn check of a card number. */
    static boolean luhn(String digits) {
        int sum = 0;
        boolean dbl = false;
        for (int i = digits.length() - 1; i >= 0; i--) {
            int d = digits.charAt(i) - '0';
            if (dbl) {
                d *= 2;
                if (d > 9) {
                    d -= 9;
                }
            }
            sum += d;
            dbl = !dbl;
        }
        return sum % 10 == 0;
    }

    /** What is wrong with the card data, or null when it is a well-formed card of that type. */
    static String cardProblem(Req req, String cardNo, String cardTypeId, String expiration, String cvv) {
        CardType type = AreaData.of(req.store).cardType(cardTypeId);
        if (type == null) {
            return "Please choose the card type.";
        }
        if (!cardNo.matches("\\d{12,19}") || !luhn(cardNo)) {
            return "The card number is not valid.";
        }
        boolean prefix = type.prefixes.isEmpty();
        for (String p : type.prefixes) {
            prefix |= cardNo.startsWith(p);
        }
        if (!prefix || (!type.lengths.isEmpty() && !type.lengths.contains(cardNo.length()))) {
            return "The card number is not a valid " + type.name + " number.";
        }
        if (!expiration.matches("\\d{4}")) {
            return "The expiry date is not valid.";
        }
        int yy = Integer.parseInt(expiration.substring(0, 2));
        int mm = Integer.parseInt(expiration.substring(2));
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        now.setTimeInMillis(req.store.now());
        int year = now.get(Calendar.YEAR) % 100;
        int month = now.get(Calendar.MONTH) + 1;
        if (mm < 1 || mm > 12 || yy < year || (yy == year && mm < month)) {
            return "The card has expired.";
        }
        if (!cvv.matches("\\d{3,4}")) {
            return "The security code (CVV) is not valid.";
        }
        return null;
    }

    /**
     * A card payment for an order (transactionFlow). The card data and the amount are checked; a well-formed card is
     * then declined (there is no billing service), so the answer is object:false with the reason in message.
     */
    static Object submitEasyPay(Req req) {
        CartApi.releaseExpired(req.store);
        Order o = ownOrder(req, req.param("transactionFlow"));
        User u = req.user();
        String userId = u == null ? o.userId : u.id;
        String amount = req.param("amountLoc", "");
        String cardNo = req.param("cardNo", "").replaceAll("[\\s-]", "");
        String cardType = req.param("cardType", "");
        String expiration = req.param("expirationDate", "");
        String cardId = req.param("cardId", null);
        String problem = null;
        if (paid(o)) {
            record(req, "card", o, userId, amount, true, "already paid");
            return JsonMap.of("success", true, "object", true, "message", "");
        }
        if (o.status == 4) {
            problem = "Order " + o.serialNo + " is closed.";
        } else if (!sameAmount(amount, payAmount(req, o))) {
            problem = "The amount " + amount + " does not match order " + o.serialNo + ".";
        } else if (cardId != null) {
            CreditCard c = AreaData.of(req.store).creditCard(cardId);
            if (c == null || u == null || !u.id.equals(c.userId)) {
                problem = "The saved card was not found.";
            } else if (!c.cardNo.equals(cardNo)) {
                problem = "The card number does not match the saved card.";
            } else {
                problem = cardProblem(req, c.cardNo, c.cardType, c.expireDate, req.param("cvv", ""));
            }
        } else {
            problem = cardProblem(req, cardNo, cardType, expiration, req.param("cvv", ""));
        }
        if (problem == null && req.param("cardHolderFirstName", "").trim().isEmpty()
                && req.param("cardHolderLastName", "").trim().isEmpty()) {
            problem = "Please enter the card holder's name.";
        }
        if (problem == null) {
            problem = "Your card was declined by the issuer. Order " + o.serialNo + " has not been paid.";
        }
        String last4 = cardNo.length() >= 4 ? cardNo.substring(cardNo.length() - 4) : cardNo;
        record(req, "card", o, userId, amount, false, "card *" + last4 + ": " + problem);
        return JsonMap.of("success", true, "object", false, "message", problem);
    }

    // ------------------------------------------------------------------ PayPal Express (API host)

    /** Replaces the literal $orderId of the app's Express return URLs. */
    static String withOrder(String url, String orderId) {
        return url == null ? "" : url.replace("$orderId", orderId);
    }

    static ExpressCheckout newExpress(Req req, Order o) {
        ExpressCheckout c = new ExpressCheckout();
        c.token = "EC-" + req.store.newToken().substring(0, 17).toUpperCase(Locale.ROOT);
        c.orderId = o.orderId;
        User u = req.user();
        c.userId = u == null ? null : u.id;
        c.successUrl = req.param("successUrl", "");
        c.cancelUrl = req.param("cancelUrl", "");
        c.createTime = req.store.now();
        AreaData.of(req.store).expressCheckouts.put(c.token, c);
        return c;
    }

    static JsonMap expressReply(ExpressCheckout c) {
        return JsonMap.of("ppUrl", "https://" + ShopServer.H5 + EXPRESS_PAGE + "?token=" + c.token, "token", c.token);
    }

    /** Turns the cart items into an unpaid Express order (guests too) and starts PayPal Express for it. */
    static Object startExpress(Req req) {
        Order o = createExpressOrder(req, req.need("itemInfo"), req.boolParam("hasFlash"));
        return expressReply(newExpress(req, o)).with("orderId", o.orderId);
    }

    /**
     * An unpaid Express order of the items, priced as an order is (OrderApi#quote) to the user's default address, or
     * for a guest to the shop's default country; PayPal supplies the address later (finish). The stock is reserved
     * and the ordered quantities leave the cart, as when an order is placed.
     */
    static Order createExpressOrder(Req req, String itemInfo, boolean hasFlash) {
        Store store = req.store;
        CartApi.releaseExpired(store);
        User u = req.user();
        User buyer = u;
        if (buyer == null) {
            buyer = new User();
            buyer.id = req.cartOwner();
        }
        Address address = null;
        for (Address a : store.addresses) {
            if (u != null && u.id.equals(a.userId) && (address == null || a.defaultAddress)) {
                address = a;
            }
        }
        Country country = address != null ? store.country(address.countryId) : store.defaultCountry();
        OrderApi.Quote q = OrderApi.quote(req, buyer, OrderApi.jsonItems(itemInfo), country, hasFlash, true);
        Order o = new Order();
        o.orderId = store.newId();
        o.serialNo = "SO" + o.orderId;
        o.userId = buyer.id;
        o.createTime = store.now();
        o.status = 0;
        o.paypalExpressPay = true;
        o.payMethod = null;
        if (address != null) {
            OrderApi.copyAddress(store, address, o);
        } else if (country != null) {
            o.countryId = String.valueOf(country.id);
            o.country = country.countryName;
        }
        OrderApi.addLines(store, o, q, country);
        store.orders.add(o);
        OrderApi.takeFromCart(req, o);
        return o;
    }

    /** Restarts Express for an unpaid order. */
    static Object initExpress(Req req) {
        CartApi.releaseExpired(req.store);
        Order o = ownOrder(req, req.need("orderId"));
        if (paid(o)) {
            throw new ApiError("Order " + o.serialNo + " is already paid.");
        }
        if (o.status == 4) {
            throw new ApiError("Order " + o.serialNo + " is closed.");
        }
        return expressReply(newExpress(req, o));
    }

    /** The approved Express checkout of the order with that token and payer. */
    static ExpressCheckout approved(Req req, String orderId, String token, String payerId) {
        ExpressCheckout c = token == null ? null : AreaData.of(req.store).expressCheckouts.get(token);
        if (c == null || !c.orderId.equals(orderId)) {
            throw new ApiError("This PayPal checkout was not found.");
        }
        if (c.payerId == null || (payerId != null && !payerId.equals(c.payerId))) {
            throw new ApiError("This PayPal checkout has not been approved.");
        }
        return c;
    }

    /** The latest approved Express checkout of the order. */
    static ExpressCheckout approvedFor(Req req, String orderId) {
        ExpressCheckout best = null;
        for (ExpressCheckout c : AreaData.of(req.store).expressCheckouts.values()) {
            if (c.orderId.equals(orderId) && c.payerId != null && (best == null || c.createTime >= best.createTime)) {
                best = c;
            }
        }
        if (best == null) {
            throw new ApiError("This order has no approved PayPal checkout.");
        }
        return best;
    }

    /** The address PayPal hands back: the order's, or else the PayPal account's. */
    static JsonMap expressAddress(Req req, Order o) {
        PaypalBuyer b = AreaData.of(req.store).paypalBuyer;
        boolean own = o.address != null && !o.address.isEmpty();
        String countryId = own ? o.countryId : b == null ? null : b.countryId;
        Country country = countryId == null ? null : req.store.country(countryId);
        String provinceId = own ? o.provinceId : b == null ? null : b.provinceId;
        Province province = provinceId == null ? null : req.store.province(provinceId);
        String name = own ? o.recipients : b == null ? "" : (b.firstName + " " + b.lastName);
        return JsonMap.of(
                "recipients", name,
                "address", own ? o.address : b == null ? "" : b.address,
                "addressId", own ? o.deliveryId : null,
                "countryCode", country == null ? "" : country.countryCode,
                "email", b == null ? "" : b.email,
                "mobile", own ? o.mobile : b == null ? "" : b.mobile,
                "city", own ? o.city : b == null ? "" : b.city,
                "cityId", intOf(own ? o.cityId : null),
                "country", country == null ? "" : country.countryName,
                "countryId", country == null ? 0 : country.id,
                "district", "",
                "districtId", intOf(own ? o.districtId : null),
                "postcode", own ? o.postcode : b == null ? "" : b.postcode,
                "province", province != null ? province.provinceName : own ? o.province : b == null ? "" : b.province,
                "provinceId", province == null ? 0 : province.id);
    }

    static int intOf(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The order and the PayPal shipping address after the buyer approved on PayPal. */
    static Object confirmExpress(Req req) {
        CartApi.releaseExpired(req.store);
        Order o = ownOrder(req, req.need("orderId"));
        ExpressCheckout c = approved(req, o.orderId, req.need("token"), req.param("PayerID", null));
        PaypalBuyer b = AreaData.of(req.store).paypalBuyer;
        User u = o.userId == null ? null : req.store.user(o.userId);
        return JsonMap.of("orderInfo", JsonMap.of(
                "serialNo", o.serialNo,
                "orderTotalPrice", req.price(o.orderTotalPrice),
                "productTotalPrice", req.price(o.productTotalPrice),
                "totalShippingFee", req.price(o.totalShippingFee),
                "actualPay", payAmount(req, o),
                "coupon", req.price(o.coupon),
                "firstName", u != null ? u.firstName : b == null ? "" : b.firstName,
                "lastName", u != null ? u.lastName : b == null ? "" : b.lastName,
                "payerID", c.payerId,
                "currencyCode", req.currency().code,
                "currencySymbol", req.symbol(),
                "orderAddress", expressAddress(req, o)));
    }

    /**
     * Saves the confirmed shipping address on the order, then asks PayPal to capture the payment, which it never
     * does here: error:true and the order stays unpaid (error:false only for an order already paid).
     */
    static Object finishExpress(Req req) {
        CartApi.releaseExpired(req.store);
        Order o = ownOrder(req, req.need("orderId"));
        ExpressCheckout c = approvedFor(req, o.orderId);
        JsonObject a;
        try {
            a = JsonParser.parseString(req.need("shipAddress")).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new ApiError("shipAddress must be the address as JSON");
        }
        String recipients = str(a, "recipients");
        String address = str(a, "address");
        if (recipients.isEmpty() || address.isEmpty()) {
            throw new ApiError("Please enter the recipient and the address.");
        }
        c.shipAddress = new Gson().fromJson(a, new TypeToken<Map<String, Object>>() { }.getType());
        if (!paid(o)) {
            o.recipients = recipients;
            o.address = address;
            o.city = str(a, "city");
            o.postcode = str(a, "postcode");
            o.mobile = str(a, "mobile");
            o.province = str(a, "province");
            String provinceId = str(a, "provinceId");
            o.provinceId = provinceId.isEmpty() || "0".equals(provinceId) ? null : provinceId;
            Country country = req.store.country(str(a, "countryId"));
            if (country != null) {
                o.countryId = String.valueOf(country.id);
                o.country = country.countryName;
            }
        }
        if (paid(o)) {
            record(req, "paypal_express", o, o.userId, payAmount(req, o), true, c.token);
            return JsonMap.of("orderId", o.orderId);
        }
        String reason = "PayPal did not complete the payment; order " + o.serialNo + " is still unpaid.";
        record(req, "paypal_express", o, o.userId, payAmount(req, o), false, c.token + ": " + reason);
        throw new ApiError(reason).with("orderId", o.orderId);
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
    }

    // ------------------------------------------------------------------ PayPal pages (m.shop.example)

    static String esc(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                .replace("'", "&#39;");
    }

    static String enc(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A page: title, paragraphs (already HTML) and an optional script. */
    static ShopServer.Reply page(String title, String body, String script) {
        StringBuilder sb = new StringBuilder();
        sb.append("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">")
                .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">")
                .append("<title>").append(esc(title)).append("</title></head>\n<body>\n<h1>").append(esc(title))
                .append("</h1>\n").append(body);
        if (script != null) {
            sb.append("<script>\n").append(script).append("\n</script>\n");
        }
        sb.append("</body></html>\n");
        return ShopServer.Reply.html(sb.toString());
    }

    /**
     * A page that hands {@code json} to the app: on load through js2android.payCallback, and through the link
     * #payCallback (its data-callback attribute holds the same JSON, for tests).
     */
    static ShopServer.Reply callbackReply(String title, String message, String json) {
        String literal = SCRIPT_GSON.toJson(json);
        String body = "<p id=\"message\">" + esc(message) + "</p>\n"
                + "<p><a id=\"payCallback\" href=\"javascript:js2android.payCallback(" + esc(literal) + ")\""
                + " data-callback=\"" + esc(json) + "\">Back to the app</a></p>\n";
        String script = "if (window.js2android) { js2android.payCallback(" + literal + "); }";
        return page(title, body, script);
    }

    static String orderLines(Req req, Order o, String amount) {
        return "<ul id=\"order\">\n<li>Order: " + esc(o.serialNo) + "</li>\n<li>Amount: " + esc(req.symbol())
                + esc(amount) + "</li>\n<li>Status: " + (paid(o) ? "paid" : o.status == 4 ? "closed" : "unpaid")
                + "</li>\n</ul>\n";
    }

    /** PayPal web checkout for the token: pay (approve) or cancel. */
    static Object checkoutPage(Req req) {
        PaypalCheckout c = AreaData.of(req.store).paypalCheckouts.get(req.param("token", ""));
        if (c == null) {
            return page("PayPal checkout", "<p id=\"message\">This checkout has expired or does not exist.</p>\n",
                    null);
        }
        Order o = req.store.order(c.orderId);
        String body = orderLines(req, o, c.amount)
                + "<p><a id=\"pay\" href=\"https://" + ShopServer.H5 + CHECKOUT_APPROVE + "?token=" + enc(c.token)
                + "\">Pay with PayPal</a></p>\n"
                + "<p><a id=\"cancel\" href=\"" + esc(c.cancelUrl) + "\">Cancel and return to the shop</a></p>\n";
        return page("PayPal checkout", body, null);
    }

    /** The buyer pays on PayPal: PayPal takes no money here, so the order stays unpaid; then back to the app. */
    static Object checkoutApprove(Req req) {
        PaypalCheckout c = AreaData.of(req.store).paypalCheckouts.get(req.param("token", ""));
        if (c == null) {
            return page("PayPal checkout", "<p id=\"message\">This checkout has expired or does not exist.</p>\n",
                    null);
        }
        Order o = req.store.order(c.orderId);
        boolean paid = paid(o);
        record(req, "paypal_web", o, o.userId, c.amount, paid, c.token);
        String body = "<p id=\"message\">" + (paid ? "Payment received." : "PayPal could not take the payment.")
                + "</p>\n<p><a id=\"continue\" href=\"" + esc(c.successUrl) + "\">Return to the shop</a></p>\n";
        return page("PayPal checkout", body, "location.replace(" + SCRIPT_GSON.toJson(c.successUrl) + ");");
    }

    /** PayPal Express for the token: approve (as the PayPal account) or cancel. */
    static Object expressPage(Req req) {
        ExpressCheckout c = AreaData.of(req.store).expressCheckouts.get(req.param("token", ""));
        if (c == null) {
            return page("PayPal Express", "<p id=\"message\">This checkout has expired or does not exist.</p>\n",
                    null);
        }
        Order o = req.store.order(c.orderId);
        PaypalBuyer b = AreaData.of(req.store).paypalBuyer;
        String body = orderLines(req, o, payAmount(req, o))
                + "<p>PayPal account: " + esc(b == null ? "" : b.email) + "</p>\n"
                + "<p><a id=\"approve\" href=\"https://" + ShopServer.H5 + EXPRESS_APPROVE + "?token=" + enc(c.token)
                + "\">Continue</a></p>\n"
                + "<p><a id=\"cancel\" href=\"" + esc(withOrder(c.cancelUrl, c.orderId))
                + "\">Cancel and return to the shop</a></p>\n";
        return page("PayPal Express", body, null);
    }

    /** The buyer approves: the checkout gets the PayPal account's payer id; back to the app's success page. */
    static Object expressApprove(Req req) {
        AreaData d = AreaData.of(req.store);
        ExpressCheckout c = d.expressCheckouts.get(req.param("token", ""));
        if (c == null) {
            return page("PayPal Express", "<p id=\"message\">This checkout has expired or does not exist.</p>\n",
                    null);
        }
        c.payerId = d.paypalBuyer != null && d.paypalBuyer.payerId != null ? d.paypalBuyer.payerId : "PAYER"
                + c.token.substring(3, 11);
        String url = withOrder(c.successUrl, c.orderId);
        url += (url.contains("?") ? (url.endsWith("&") || url.endsWith("?") ? "" : "&") : "?") + "token="
                + enc(c.token) + "&PayerID=" + enc(c.payerId);
        String body = "<p id=\"message\">You approved the payment with PayPal.</p>\n"
                + "<p><a id=\"continue\" href=\"" + esc(url) + "\">Return to the shop</a></p>\n";
        return page("PayPal Express", body, "location.replace(" + SCRIPT_GSON.toJson(url) + ");");
    }

    /**
     * The app's return pages /pay/&lt;orderId&gt;/callback. PayPal web: payCallback {success, message, data}, success
     * only when the order is paid. Express (payMethod=paypal_express): {orderId, payMethod, token, PayerID} of the
     * approved checkout (orderId empty when it is not approved).
     */
    static Object callbackPage(Req req) {
        Matcher m = CALLBACK_ORDER.matcher(req.path);
        if (!m.find()) {
            return PageApi.page(req);
        }
        String orderId = m.group(1);
        Order o = req.store.order(orderId);
        String payMethod = req.param("payMethod", "");
        if ("paypal_express".equals(payMethod)) {
            String token = req.param("token", "");
            ExpressCheckout c = AreaData.of(req.store).expressCheckouts.get(token);
            boolean ok = o != null && c != null && c.orderId.equals(orderId) && c.payerId != null
                    && c.payerId.equals(req.param("PayerID", ""));
            JsonMap data = JsonMap.of("orderId", ok ? orderId : "", "payMethod", payMethod, "token", token,
                    "PayerID", ok ? c.payerId : "");
            String msg = ok ? "PayPal approved. Please confirm your address." : "This PayPal checkout was not approved.";
            if (!ok) {
                data.put("message", msg);
            }
            return callbackReply("PayPal Express", msg, ShopServer.GSON.toJson(data));
        }
        boolean cancelled = "false".equals(req.param("success"));
        boolean paid = o != null && paid(o);
        String msg = o == null ? "Order " + orderId + " was not found."
                : cancelled ? "You cancelled the PayPal payment. Order " + o.serialNo + " is unpaid."
                : paid ? "Payment received for order " + o.serialNo + "."
                : "PayPal has not confirmed the payment. Order " + o.serialNo + " is still unpaid.";
        JsonMap data = JsonMap.of("success", paid && !cancelled, "message", msg,
                "data", JsonMap.of("OrderNo", o == null ? orderId : o.serialNo, "orderId", orderId,
                        "payMethod", payMethod));
        return callbackReply("PayPal payment", msg, ShopServer.GSON.toJson(data));
    }

    /** The order page Express returns to on cancel (payFailed=true): tells the app it failed; else a plain page. */
    static Object orderDetailPage(Req req) {
        if (!"true".equals(req.param("payFailed"))) {
            return PageApi.page(req);
        }
        String orderId = req.path.substring("/order/detail/".length()).replaceAll("/.*$", "");
        Order o = req.store.order(orderId);
        String msg = o == null ? "Order " + orderId + " was not found."
                : "The PayPal payment was cancelled. Order " + o.serialNo + " is unpaid.";
        return callbackReply("Order " + (o == null ? orderId : o.serialNo), msg,
                ShopServer.GSON.toJson(JsonMap.of("orderId", "", "message", msg)));
    }
}
