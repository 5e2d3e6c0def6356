/*
 * Drives StoreActivity through what it shows: each test starts the store for a provider id, taps
 * views by id or by text, and checks the screen text, the activity on top, or the first user
 * record in the shared server store. Provider "11" is used for the header, coupon, logo dialog and
 * promotion banner. Provider "13" is used for following, saving, the section lists and the
 * category menu. Tests that need a user call login(), and the follow test starts the store again
 * after logging in before it taps follow a second time.
 */
package com.cyrotix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import org.junit.Test;

import shopstub.Model.User;

public class StoreActivityTest extends GridTest {

	/** As the product page's visit-store button starts it (a push route passes only "Id"). */
	private void visit(String providerId) throws Exception {
		// Name is always the fixed "store", yet the header is expected to read "Shop Official
		// Store", so the shown name cannot come from this extra.
		start(intent(StoreActivity.class).putExtra("Id", providerId).putExtra("Name", "store"));
	}

	@Test
	public void theStoreShowsItsHeaderCouponAndSections() throws Exception {
		visit("11");
		String s = screen();
		// The "\n" makes the test require the name and the follow button as adjacent lines of the
		// screen text, in that order.
		assertTrue(s, s.contains("name_TextView: Shop Official Store\nfollow_Button: Follow"));
		assertTrue(s, s.contains("off_TextView: 15% off") && s.contains("code_TextView: SHOP15"));
		assertTrue(s, s.contains("title_Button: New Arrival") && s.contains("title_Button: Super Deals")
				&& s.contains("title_Button: All Items"));
		// split gives one more piece than there are matches, so 12 price labels give 13 pieces;
		// the piece after the last match is a price, so it is not a dropped trailing empty string.
		assertEquals(12, s.split("price_TextView: ").length - 1);
		tap("copy_Button");
		// The clipboard is read from the top activity to confirm the copy button put the coupon
		// code there.
		ClipboardManager clipboard = (ClipboardManager) top().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("SHOP15", clipboard.getText().toString());
	}

	@Test
	public void followAsksToLogInThenFollowsAndUnfollows() throws Exception {
		visit("13");
		tap("follow_Button");
		assertEquals(ForceLoginActivity.class, top().getClass());
		login();
		visit("13");
		// The first server user is taken as the logged-in demo user, so the follow state is
		// checked on the server record rather than on screen.
		User demo = host.server.store().users.get(0);
		tap("follow_Button");
		assertTrue(demo.followedProviders.contains("13"));
		// Once the store is followed, the follow button is replaced by followed_Button, which is
		// tapped next to unfollow.
		assertNull(view("follow_Button"));
		tap("followed_Button");
		assertFalse(demo.followedProviders.contains("13"));
		assertNotNull(view("follow_Button"));
	}

	@Test
	public void theLogoShowsTheDescriptionUntilBack() throws Exception {
		visit("11");
		tap("logo_ImageView");
		String s = screen();
		assertTrue(s, s.contains("(dialog)"));
		// The dialog text must hold the store name, the figure shown as "1,520" and the
		// description.
		assertTrue(s, s.contains("Shop Official Store") && s.contains("1,520") && s.contains("Quality picked for you"));
		// Back closes only the dialog; the store activity must stay on top.
		host.back();
		assertEquals(StoreActivity.class, top().getClass());
		assertFalse(screen().contains("(dialog)"));
	}

	@Test
	public void aPromotionBannerOpensThePromotion() throws Exception {
		visit("11");
		tap("picture_ImageView");
		assertEquals(PromotionDetailActivity.class, top().getClass());
		assertEquals("P3", top().getIntent().getStringExtra("Id"));
	}

	@Test
	public void aStoreProductIsSavedAndOpened() throws Exception {
		login();
		visit("13");
		User demo = host.server.store().users.get(0);
		// The first save button belongs to product 1027. One tap puts it first in the wish list,
		// and the next tap removes it.
		tap("save_RelativeLayout");
		assertEquals("1027", demo.wishlist.get(0));
		assertTrue(screen(), screen().contains("save_TextView: Saved"));
		tap("save_RelativeLayout");
		assertFalse(demo.wishlist.contains("1027"));
		tap("picture_FrameLayout");
		assertEquals(ProductDetailsActivity.class, top().getClass());
		assertTrue(screen(), screen().contains(host.server.store().product("1027").title));
	}

	@Test
	public void aSectionListOpensAndBackStepsToTheStoreThenHome() throws Exception {
		visit("13");
		tap("Super Deals");
		assertTrue(screen(), screen().contains("title_TextView: Super Deals"));
		// The Super Deals grid lists the same 11 products as All Items, in the same order.
		assertEquals(java.util.Arrays.asList("1027", "1016", "1029", "1019", "1031", "1017", "1021", "1020", "1023",
				"1026", "1025"), shown("gridview"));
		// The screen's own back button leaves the section list but stays in StoreActivity, as the
		// follow button shows; system back then goes home.
		tap("back_ImageButton");
		assertNotNull(view("follow_Button"));
		host.back();
		assertEquals(MainActivity.class, top().getClass());
	}

	@Test
	public void theMenuListsTheStoreCategoriesInTwoLevels() throws Exception {
		visit("13");
		tap("right_ImageButton");
		assertTrue(((SlidingFragmentActivity) top()).getSlidingMenu().isMenuShowing());
		String s = screen();
		assertTrue(s, s.contains("name_TextView: All Items\nname_TextView: New Arrivals\nname_TextView: Super Deals\n"
				+ "name_TextView: Shoes & Bags"));
		// nextCategory opens the second level, which is headed by the parent category and lists
		// its children, such as Backpacks.
		tap("nextCategory_ImageView");
		assertTrue(screen(), screen().contains("second_TextView: Shoes & Bags\nsecond_ListView [ListView]\nname_TextView: Backpacks"));
		tap("second_TextView");
		// Choosing the parent category closes the menu and lists only product 1016.
		tap("Shoes & Bags");
		assertFalse(((SlidingFragmentActivity) top()).getSlidingMenu().isMenuShowing());
		assertTrue(screen(), screen().contains("title_TextView: Shoes & Bags"));
		assertEquals(java.util.Arrays.asList("1016"), shown("gridview"));
	}

	@Test
	public void withTheServerDownTheSpinnerStops() throws Exception {
		// The server is stopped before the visit, so the load fails, and the spinner must still be
		// gone.
		host.server.stop();
		visit("11");
		assertNull(view("loading_View"));
	}
}
