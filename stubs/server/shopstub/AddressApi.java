/*
 * Every handler but the two logistics look-ups needs a logged-in user. The address handlers reach
 * a given address through own, which rejects an id of another user's address the same way as an
 * unknown id. fill checks the form fields and copies them onto the address. makeDefault sets the
 * default flag on one of the user's addresses and clears it on the rest. Because of lists the
 * default first, defaultOf falls back to the first remaining address, and delete uses that to
 * promote a successor. A user's first address is made default when it is added.
 */
package shopstub;

import shopstub.Model.*;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the shop's back end: the user's delivery addresses (list, add, update, delete, default) and the
 * logistics look-ups (countries, provinces of a country).
 */
public final class AddressApi {

    private AddressApi() {
    }

    public static void register(ShopServer s) {
        String api = ShopServer.API;
        s.route(api, "/user/list-delivery-addresses", AddressApi::list);
        s.route(api, "/user/get-default-delivery-address", AddressApi::getDefault);
        s.route(api, "/user/get-delivery-address", AddressApi::getOne);
        s.route(api, "/user/add-delivery-address", AddressApi::add);
        s.route(api, "/user/update-address", AddressApi::update);
        s.route(api, "/user/set-default-address", AddressApi::setDefault);
        s.route(api, "/user/delete-address", AddressApi::delete);
        s.route(api, "/logistics/list-countries", AddressApi::countries);
        s.route(api, "/logistics/list-provinces", AddressApi::provinces);
    }

    /** The user's addresses, the default first. */
    public static List<Address> of(Store store, String userId) {
        List<Address> list = new ArrayList<>();
        for (Address a : store.addresses) {
            if (a.userId.equals(userId)) {
                if (a.defaultAddress) {
                    list.add(0, a);
                } else {
                    list.add(a);
                }
            }
        }
        return list;
    }

    /** The user's default address (or the first one), null when there is none. */
    public static Address defaultOf(Store store, String userId) {
        List<Address> list = of(store, userId);
        return list.isEmpty() ? null : list.get(0);
    }

    /** The country to ship to: the given id, else the user's default address country, else the shop default. */
    public static Country shipCountry(Req req, String countryId) {
        Country c = countryId == null ? null : req.store.country(countryId);
        if (c == null) {
            User u = req.user();
            Address a = u == null ? null : defaultOf(req.store, u.id);
            c = a == null ? null : req.store.country(a.countryId);
        }
        return c != null ? c : req.store.defaultCountry();
    }

    /** The AddressBean shape. */
    public static JsonMap json(Store store, Address a) {
        if (a == null) {
            return null;
        }
        Country c = store.country(a.countryId);
        return JsonMap.of(
                "deliveryId", a.deliveryId,
                "countryId", a.countryId,
                "country", c == null ? null : c.countryName,
                "provinceId", a.provinceId,
                "province", a.province,
                "cityId", a.cityId,
                "city", a.city,
                "address", a.address,
                "recipients", a.recipients,
                "mobile", a.mobile,
                "telephone", a.telephone,
                "postcode", a.postcode,
                "defaultAddress", a.defaultAddress);
    }

    static Address own(Req req, User u, String param) {
        Address a = req.store.address(req.need(param));
        if (a == null || !a.userId.equals(u.id)) {
            throw new ApiError("Address not found.");
        }
        return a;
    }

    static Object list(Req req) {
        User u = req.requireUser();
        List<JsonMap> out = new ArrayList<>();
        for (Address a : of(req.store, u.id)) {
            out.add(json(req.store, a));
        }
        return JsonMap.of("addressList", out);
    }

    static Object getDefault(Req req) {
        User u = req.requireUser();
        return JsonMap.of("defalutAddress", json(req.store, defaultOf(req.store, u.id)));
    }

    static Object getOne(Req req) {
        User u = req.requireUser();
        return JsonMap.of("address", json(req.store, own(req, u, "addressId")));
    }

    static Object add(Req req) {
        User u = req.requireUser();
        Address a = new Address();
        a.deliveryId = req.store.newId();
        a.userId = u.id;
        fill(req, a);
        boolean first = of(req.store, u.id).isEmpty();
        req.store.addresses.add(a);
        if (first || req.boolParam("defaultAddress")) {
            makeDefault(req.store, a);
        }
        return JsonMap.of("deliveryId", a.deliveryId);
    }

    static Object update(Req req) {
        User u = req.requireUser();
        Address a = own(req, u, "addressId");
        fill(req, a);
        if (req.boolParam("defaultAddress")) {
            makeDefault(req.store, a);
        }
        return JsonMap.of("deliveryId", a.deliveryId);
    }

    static Object setDefault(Req req) {
        User u = req.requireUser();
        makeDefault(req.store, own(req, u, "addressId"));
        return JsonMap.of();
    }

    static Object delete(Req req) {
        User u = req.requireUser();
        Address a = own(req, u, "addressId");
        req.store.addresses.remove(a);
        if (a.defaultAddress) {
            Address next = defaultOf(req.store, u.id);
            if (next != null) {
                next.defaultAddress = true;
            }
        }
        return JsonMap.of();
    }

    static Object countries(Req req) {
        List<JsonMap> out = new ArrayList<>();
        for (Country c : req.store.countries) {
            out.add(Views.country(c));
        }
        return JsonMap.of("countries", out);
    }

    static Object provinces(Req req) {
        String countryId = req.need("countryId");
        List<JsonMap> out = new ArrayList<>();
        for (Province p : req.store.provinces) {
            if (String.valueOf(p.countryId).equals(countryId)) {
                out.add(JsonMap.of("id", p.id, "countryId", p.countryId, "provinceCode", p.provinceCode,
                        "provinceName", p.provinceName));
            }
        }
        return JsonMap.of("provinces", out);
    }

    /** Takes the address fields from the request, checking the required ones. */
    private static void fill(Req req, Address a) {
        Country c = req.store.country(req.param("countryId", ""));
        if (c == null) {
            throw new ApiError("Please choose a country.");
        }
        String recipients = req.param("recipients", "").trim();
        String street = req.param("address", "").trim();
        String city = req.param("city", "").trim();
        String mobile = req.param("mobile", "").trim();
        if (recipients.isEmpty() || street.isEmpty() || city.isEmpty() || mobile.isEmpty()) {
            throw new ApiError("Please fill in the name, street address, city and mobile number.");
        }
        a.countryId = String.valueOf(c.id);
        Province p = req.store.province(req.param("provinceId", ""));
        if (p != null && p.countryId == c.id) {
            a.provinceId = String.valueOf(p.id);
            a.province = p.provinceName;
        } else {
            a.provinceId = null;
            a.province = req.param("province", "").trim();
        }
        a.city = city;
        a.cityId = req.param("cityId", null);
        a.address = street;
        a.recipients = recipients;
        a.mobile = mobile;
        a.telephone = req.param("telephone", "").trim();
        a.postcode = req.param("postcode", "").trim();
    }

    private static void makeDefault(Store store, Address a) {
        for (Address x : store.addresses) {
            if (x.userId.equals(a.userId)) {
                x.defaultAddress = x == a;
            }
        }
    }
}
