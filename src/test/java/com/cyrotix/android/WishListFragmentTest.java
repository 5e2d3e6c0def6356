/*
 * Checks the wish list opened from the menu: its badges and prices, opening a product, deleting
 * only the selected rows, and what happens when the first load fails or the session has expired.
 * Rows are found by their price text.
 */
package com.cyrotix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cyrotix.bean.ProductBean;

import org.junit.Test;

import shopstub.Model;

public class WishListFragmentTest extends PersonalAppTest {

	@Test
	public void wishedProductsAreListedAndOpen() {
		openFromMenu("wishList_View");
		// The row priced US $9.99 must show a 38% badge.
		assertEquals("38%", text(row("US $9.99"), "dicount_TextView"));
		assertEquals("US $59.99", text(row("US $39.99"), "originPrice_TextView"));
		tap("US $39.99");
		assertEquals(ProductDetailsActivity.class, top().getClass());
		assertEquals("1016", ((ProductBean) top().getIntent().getParcelableExtra("GoodBean")).productId);
		// The product page gets the product as the GoodBean extra and Type 2; the 0 default would
		// show if Type were missing.
		assertEquals(2, top().getIntent().getIntExtra("Type", 0));
	}

	@Test
	public void selectedProductsAreRemoved() {
		openFromMenu("wishList_View");
		tap("edit_Button");
		tap("US $39.99");
		// The second tap on the same row unselects it, so only the US $9.99 row, product 1003,
		// stays selected.
		tap("US $39.99");
		tap("US $9.99");
		assertEquals(R.drawable.btn_wishlist_sel, image(row("US $9.99"), "status_ImageView"));
		// Delete must remove 1003 both from the screen and from the server's wish list, and keep
		// 1016 in both.
		tap("delete_Button");
		assertNull(view("US $9.99"));
		assertTrue(view("US $39.99") != null);
		assertFalse(demo().wishlist.contains("1003"));
		assertTrue(demo().wishlist.contains("1016"));
	}

	@Test
	public void failedFirstLoadStopsTheSpinner() {
		login();
		start(MainActivity.class);
		String server = System.getProperty("shop.server");
		// The server property points at port 1 on the local host, where no reply is expected, so
		// the wish list load fails.
		System.setProperty("shop.server", "http://127.0.0.1:1");
		try {
			tap("menu_ImageButton");
			tap("wishList_View");
			assertNull(screen(), view("loading_View"));
		} finally {
			// Restoring the property in finally keeps a failed assertion from leaving later tests
			// pointed at the dead address.
			System.setProperty("shop.server", server);
		}
	}

	@Test
	public void expiredSessionAsksToLogInAgain() {
		login();
		start(MainActivity.class);
		// Clearing the user of every session leaves the stored token tied to no user, so the wish
		// list request must send the app to the login screen.
		for (Model.Session session : host.server.store().sessions.values()) {
			session.userId = null;
		}
		tap("menu_ImageButton");
		tap("wishList_View");
		assertEquals(ForceLoginActivity.class, top().getClass());
	}
}
