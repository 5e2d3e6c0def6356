/*
 * Tests the sliding left menu: the header filled from the server for a logged-in user, entries
 * that ask for login when logged out, the fragment and content each entry opens, the settings and
 * support pages, and policy pages loaded into a web view. The open helper taps the menu button and
 * then an entry and returns the fragment now filling the content. After each check, back returns
 * to the feed, so the next open starts from the same place.
 */
package com.cyrotix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.TextView;

import com.facebook.internal.LikeActionController;
import com.facebook.widget.LikeView;

import org.junit.Test;

import java.lang.reflect.Field;

import shopstub.Model.User;
import shopstub.Store;

public class MainLeftFragment2Test extends HomeBase {

	private String text(String id) {
		return ((TextView) view(id)).getText().toString();
	}

	/** Opens the menu from home, taps the entry and returns what fills the content. */
	private Fragment open(String entry) {
		tap("menu_ImageButton");
		tap(entry);
		return content();
	}

	@Test
	public void headerShowsTheUserAndTheBadgesFromTheServer() {
		login();
		Store store = host.server.store();
		User demo = store.userByAccount("demo@shop.example");
		// The first cart line is set to quantity 3 before home opens, so a badge of "3" shows the
		// count comes from the server; the demo cart needs at least one line.
		store.cart(demo.id).get(0).quantity = 3;
		openHome();
		tap("menu_ImageButton");
		assertEquals("Demo Shopper", text("name_TextView"));
		assertNull(view("login_Button"));
		assertEquals("3", text("shoppingCart_TextView"));
		assertEquals("1", text("orderCenter_TextView"));
		assertEquals("4", text("notification_TextView"));
	}

	@Test
	public void loggedOutEntriesAskToLogIn() {
		openHome();
		tap("menu_ImageButton");
		// Logged out, the cart badge is not shown at all.
		assertNull(view("shoppingCart_TextView"));
		for (String entry : new String[] { "login_Button", "portrait_View", "wishList_View", "coupon_View",
				"orderCenter_View", "notification_View" }) {
			tap(entry);
			assertEquals(entry, ForceLoginActivity.class, top().getClass());
			host.back();
			// Back leaves the login screen, and the menu button is tapped again so the next entry
			// is reachable.
			tap("menu_ImageButton");
		}
	}

	@Test
	public void everyEntryOpensItsScreenWithItsContent() {
		login();
		openHome();
		// Each row holds the entry id, the simple class name of the fragment it must open, and a
		// text that fragment must show.
		String[][] entries = {
				{ "portrait_View", "PersonalCenterFragment", "1 Following" },
				{ "newArrival_View", "NewArrivalFragment", "New Arrival" },
				{ "saleTime_View", "SaleTimeFragment", "Summer Sale" },
				{ "trendingNow_View", "TrendingNowFragment", "Headphones for Commuters" },
				{ "shoppingCart_View", "ShoppingCartFragment2", "Quilted Puffer Jacket" },
				{ "wishList_View", "WishListFragment", "US $9.99" },
				{ "coupon_View", "MyCouponFragment", "US $5 off orders over US $20" },
				{ "orderCenter_View", "MyOrdersFragment", "Stretch Denim Jeans" },
				{ "notification_View", "NotificationFragment", "Summer Sale: up to 40% off." } };
		for (String[] e : entries) {
			assertEquals(e[0], e[1], open(e[0]).getClass().getSimpleName());
			assertTrue(e[0] + "\n" + screen(), screen().contains(e[2]));
			host.back();
		}
		// The main page entry must bring back the feed fragment; the currency page is then reached
		// through settings.
		assertEquals("MainContentFragment2", open("mainPage_View").getClass().getSimpleName());
		tap("menu_ImageButton");
		tap("settings_View");
		tap("currency_View");
		assertTrue(content() instanceof CurrencySettingFragment);
		assertTrue(screen(), screen().contains("EUR"));
	}

	@Test
	public void menuPagesSwitchAndShowTheVersionAndTheLikeButton() throws Exception {
		openHome();
		tap("menu_ImageButton");
		tap("settings_View");
		assertEquals("Version 1.0", text("appName_View"));
		// the like button acts on the shop's page (the like itself happens on Facebook's side)
		Field controller = LikeView.class.getDeclaredField("likeActionController");
		controller.setAccessible(true);
		assertEquals("https://www.facebook.com/pages/ShopSite/000000000000000",
				((LikeActionController) controller.get(view("like_View"))).getObjectId());
		tap("supportToSecond_View");
		assertTrue(screen(), screen().contains("Contact Us"));
		tap("backToSecond_View");
		tap("backToFirst_View");
		assertTrue(screen(), screen().contains("New Arrival"));
	}

	@Test
	public void contactUsWritesToSupport() {
		openHome();
		tap("menu_ImageButton");
		tap("settings_View");
		tap("supportToSecond_View");
		tap("contactUs_View");
		Intent mail = host.outside.get(0);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertTrue(mail.getDataString().startsWith("mailto:"));
	}

	@Test
	public void policyPagesOpenInTheWebView() {
		openHome();
		String[][] pages = { { "termsOfUse_View", "Terms of Use", "/terms-of-use" },
				{ "privacyPolicy_View", "Privacy Policy", "/policy" },
				{ "returnPolicy_View", "Return policy", "/return-policy" }, { "aboutUs_View", "About Us", "/about" } };
		tap("menu_ImageButton");
		tap("settings_View");
		tap("supportToSecond_View");
		host.back();
		for (String[] p : pages) {
			assertTrue(open(p[0]) instanceof WebViewFragment);
			assertEquals(p[1], text("title_TextView"));
			// The shadow records the last URL the web view loaded; it must be the site address
			// plus the page's path followed by a query.
			String url = shadowOf((WebView) view("webview")).getLastLoadedUrl();
			assertTrue(url, url.startsWith("http://m.shopsite.example" + p[2] + "?"));
			host.back();
		}
	}
}
