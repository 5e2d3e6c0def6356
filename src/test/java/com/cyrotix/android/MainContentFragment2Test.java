/*
 * Checks the home feed fragment: banner, lightning deal, daily deals, advertising and tag sections
 * built from the stub store; pull to refresh picking up store edits; recovery after a failed first
 * load; and the screens its rows and buttons open.
 */
package com.cyrotix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.cyrotix.bean.ProductBean;

import org.junit.Test;

import shopstub.Model.User;

public class MainContentFragment2Test extends HomeBase {

	@Test
	public void feedShowsBannersLightningDealDailyDealsAdvertisingAndTags() {
		openHome();
		assertEquals(View.VISIBLE, view("banner").getVisibility());
		assertTrue(screen(), screen().contains("title_TextView: Wireless Noise-Cancelling Headphones"));
		scrollTo("Daily Deals");
		scrollTo("New Season Picks");
		scrollTo("Dresses");
	}

	@Test
	public void pullRefreshesTheFeedFromTheServer() {
		openHome();
		// The product is renamed only after the first load, so the new title can appear only
		// through the pull.
		host.server.store().product("1029").title = "Studio Headphones";
		pull();
		assertTrue(screen(), screen().contains("title_TextView: Studio Headphones"));
	}

	@Test
	public void failedFirstLoadCanBePulledAgain() throws Exception {
		String server = System.getProperty("shop.server");
		// Pointing shop.server at port 1 makes the first load fail; the saved address is put back
		// before the pull so the retry reaches the stub server.
		System.setProperty("shop.server", "http://127.0.0.1:1");
		start(MainActivity.class);
		assertNull(screen(), view("loading_View"));
		System.setProperty("shop.server", server);
		pull();
		assertTrue(screen(), screen().contains("Lightning Deal"));
	}

	@Test
	public void tappingAnotherAdvertisementShowsItsTags() {
		openHome();
		scrollTo("Smart Home");
		tap("Smart Home");
		scrollTo("Audio");
		// Tapping another advertisement swaps the tag list: its tag "Audio" appears and "Dresses"
		// from the first one is gone.
		assertNull(view("Dresses"));
	}

	@Test
	public void bannerOpensItsTarget() {
		openHome();
		tap("picture_ImageView");
		assertEquals(PromotionDetailActivity.class, top().getClass());
		assertEquals("P1", top().getIntent().getStringExtra("Id"));
	}

	@Test
	public void rowsOpenTheirScreens() {
		openHome();
		tap("search_ImageButton");
		assertEquals(CategoryActivity.class, top().getClass());
		host.back();
		tap("detail_TextView");
		assertEquals(LightningDealActivity.class, top().getClass());
		host.back();
		scrollTo("Daily Deals");
		// The label is matched with its exact text, two spaces included.
		tap("View All  >>");
		assertEquals(DailyDealActivity.class, top().getClass());
		host.back();
		tap("first_View");
		assertEquals(ProductDetailsActivity.class, top().getClass());
		// The product row hands its product to the details screen as a parcelable "GoodBean"
		// extra, which must carry a product id.
		ProductBean bean = top().getIntent().getParcelableExtra("GoodBean");
		assertNotNull(bean.productId);
		host.back();
		scrollTo("Dresses");
		tap("View All  >>");
		assertEquals(AdvertisingTagDetailActivity.class, top().getClass());
		assertEquals(11, top().getIntent().getIntExtra("Id", 0));
		assertTrue(screen(), screen().contains("Dresses"));
	}

	@Test
	public void saveAsksToLogInThenSavesAndUnsaves() {
		openHome();
		scrollTo("Daily Deals");
		// Logged out, saving sends the user to ForceLoginActivity; after login and reopening home
		// the same control adds to and then removes from the server's wishlist, counted against
		// the size before.
		tap("save_RelativeLayout");
		assertEquals(ForceLoginActivity.class, top().getClass());
		login();
		openHome();
		scrollTo("Daily Deals");
		User demo = host.server.store().userByAccount("demo@shop.example");
		int before = demo.wishlist.size();
		tap("save_RelativeLayout");
		assertEquals(before + 1, demo.wishlist.size());
		assertTrue(screen(), screen().contains("save_TextView: Saved"));
		tap("save_RelativeLayout");
		assertEquals(before, demo.wishlist.size());
	}
}
