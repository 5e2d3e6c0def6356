package shopstub;

import shopstub.AreaModel.*;
import shopstub.Model.Provider;
import shopstub.Model.Snapshot;
import shopstub.Model.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the shop's back end: the state of the areas added to the core, seeded from the data file's keys
 * homeBanners, promotions, dailyDeals, advertisings, authors, advertorials, advertorialComments, follows, notices,
 * payMethods, cardTypes, creditCards and paypalBuyer. It lives in the {@link Store} ({@link #of}); tests may read and
 * change it.
 */
public class AreaData {

    public List<Promotion> homeBanners;
    public List<Promotion> promotions;
    public DailyDeals dailyDeals;
    public List<Advertising> advertisings;
    public List<Author> authors;
    public List<Advertorial> advertorials;
    public List<AdvertorialComment> advertorialComments;
    public List<Follow> follows;
    public List<Notice> notices;
    public List<PayMethod> payMethods;
    public List<CardType> cardTypes;
    public List<CreditCard> creditCards;
    public PaypalBuyer paypalBuyer;

    /** PayPal web checkouts by token. */
    public final Map<String, PaypalCheckout> paypalCheckouts = new ConcurrentHashMap<>();
    /** PayPal Express checkouts by token. */
    public final Map<String, ExpressCheckout> expressCheckouts = new ConcurrentHashMap<>();
    /** Every payment attempt and failure log, oldest first. */
    public final List<PayRecord> payRecords = new ArrayList<>();

    /** This store's area state (loaded on first use). */
    public static AreaData of(Store store) {
        return store.ext("areaData", () -> new AreaData(store));
    }

    public AreaData(Store store) {
        long start = store.startTime;
        homeBanners = store.list("homeBanners", Promotion.class);
        promotions = store.list("promotions", Promotion.class);
        dailyDeals = store.read("dailyDeals", DailyDeals.class, new DailyDeals());
        advertisings = store.list("advertisings", Advertising.class);
        authors = store.list("authors", Author.class);
        advertorials = store.list("advertorials", Advertorial.class);
        advertorialComments = store.list("advertorialComments", AdvertorialComment.class);
        follows = store.list("follows", Follow.class);
        notices = store.list("notices", Notice.class);
        payMethods = store.list("payMethods", PayMethod.class);
        cardTypes = store.list("cardTypes", CardType.class);
        creditCards = store.list("creditCards", CreditCard.class);
        paypalBuyer = store.read("paypalBuyer", PaypalBuyer.class, null);
        for (Promotion p : homeBanners) {
            times(p, start);
        }
        for (Promotion p : promotions) {
            times(p, start);
        }
        for (Advertorial a : advertorials) {
            a.createTime = start + a.createDay * Store.DAY;
        }
        for (AdvertorialComment c : advertorialComments) {
            c.createTime = start + c.createDay * Store.DAY;
        }
        for (Notice n : notices) {
            n.createTime = start + n.createDay * Store.DAY;
            n.expiredTime = start + n.expireDay * Store.DAY;
            // in the file, read times are day offsets too
            n.readBy.replaceAll((user, day) -> start + day * Store.DAY);
        }
        for (CreditCard c : creditCards) {
            c.createTime = start + c.createDay * Store.DAY;
        }
    }

    private static void times(Promotion p, long start) {
        p.startTime = start + p.startDay * Store.DAY;
        p.expiredTime = start + p.endDay * Store.DAY;
    }

    // ------------------------------------------------------------------ look-ups

    public Promotion promotion(String id) {
        for (Promotion p : promotions) {
            if (p.id.equals(id)) {
                return p;
            }
        }
        return null;
    }

    public Advertising advertising(int id) {
        for (Advertising a : advertisings) {
            if (a.id == id) {
                return a;
            }
        }
        return null;
    }

    public Advertorial advertorial(String id) {
        for (Advertorial a : advertorials) {
            if (a.id.equals(id)) {
                return a;
            }
        }
        return null;
    }

    public AdvertorialComment advertorialComment(String id) {
        for (AdvertorialComment c : advertorialComments) {
            if (c.id.equals(id)) {
                return c;
            }
        }
        return null;
    }

    public Author author(String id) {
        for (Author a : authors) {
            if (a.id.equals(id)) {
                return a;
            }
        }
        return null;
    }

    public Notice notice(String id) {
        for (Notice n : notices) {
            if (n.id.equals(id)) {
                return n;
            }
        }
        return null;
    }

    public PayMethod payMethod(String id) {
        for (PayMethod m : payMethods) {
            if (m.id.equals(id)) {
                return m;
            }
        }
        return null;
    }

    public CardType cardType(String id) {
        for (CardType t : cardTypes) {
            if (t.id.equalsIgnoreCase(id)) {
                return t;
            }
        }
        return null;
    }

    public CreditCard creditCard(String id) {
        for (CreditCard c : creditCards) {
            if (c.id.equals(id)) {
                return c;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ people (users, authors, stores)

    /** Display name of a user, an author or a store by type ("provider" = store, else user then author). */
    public String personName(Store store, String id, String type) {
        if ("provider".equals(type)) {
            Provider p = id == null ? null : store.provider(id);
            return p == null ? null : p.shopName;
        }
        User u = id == null ? null : store.user(id);
        if (u != null) {
            String name = ((u.firstName == null ? "" : u.firstName) + " " + (u.lastName == null ? "" : u.lastName)).trim();
            return name.isEmpty() ? u.account : name;
        }
        Author a = id == null ? null : author(id);
        return a == null ? null : a.name;
    }

    /** Picture of a user, an author or a store (its logo). */
    public Snapshot personImage(Store store, String id, String type) {
        if ("provider".equals(type)) {
            Provider p = id == null ? null : store.provider(id);
            return p == null ? null : p.logo;
        }
        User u = id == null ? null : store.user(id);
        if (u != null) {
            return u.avatar;
        }
        Author a = id == null ? null : author(id);
        return a == null ? null : a.avatar;
    }

    /** Whether such a user, author or store exists. */
    public boolean personExists(Store store, String id, String type) {
        return personName(store, id, type) != null;
    }

    /** Whether the user follows that store ("provider") or user/author. */
    public boolean follows(Store store, User u, String id, String type) {
        if (u == null || id == null) {
            return false;
        }
        if ("provider".equals(type)) {
            return u.followedProviders.contains(id);
        }
        for (Follow f : follows) {
            if (f.userId.equals(u.id) && f.beFollowedUserId.equals(id)) {
                return true;
            }
        }
        return false;
    }
}
