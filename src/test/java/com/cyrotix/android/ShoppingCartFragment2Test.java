/*
 * Works the shopping cart screen against the stub store. It covers rows grouped by store, totals,
 * quantity limits, removal, sold-out items, shipping changes, checkout and its redirects, per-row
 * notes, flash-sale countdowns, and a network failure. Most tests fill the demo user's cart with
 * openCart. Totals are read from totalPrice_TextView and checked against the store's cart lines.
 */
package com.cyrotix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.cyrotix.bean.ProductBean;

import org.junit.Test;

import java.time.Duration;

import shopstub.Model.CartLine;
import shopstub.Store;

public class ShoppingCartFragment2Test extends CheckoutTest {

	private String total() {
		return ((android.widget.TextView) view("totalPrice_TextView")).getText().toString();
	}

	@Test
	public void cartShowsRowsByStoreAndTheTotal() {
		// The jackets and the watch belong to different stores, so the cart shows two store
		// sections.
		openCart("1005-2 2 standard", "1017-1 1 free");
		String s = screen();
		assertTrue(s, s.contains("Northwind Fashion") && s.contains("Maple Home & Tech"));
		assertTrue(s, s.contains("Quilted Puffer Jacket") && s.contains("Minimalist Quartz Watch"));
		assertTrue(s, s.contains("shippingFee_TextView: US $11.98"));
		// 2 x 62.30 + 2 x 5.99 + 59.00
		assertEquals("US $195.58", total());
		assertTrue(s, s.contains("paypal_View"));
	}

	@Test
	public void plusAndMinusChangeTheQuantityWithinTheLimit() {
		openCart("1017-1 1 express");
		tap("plus_TextView");
		assertEquals("2", ((android.widget.TextView) view("input_TextView")).getText().toString());
		// Each 1017 row with express costs 65.00, so two cost 130.00. The limit is 2 per customer,
		// so a third plus changes nothing.
		assertEquals("US $130.00", total());
		tap("plus_TextView"); // limit 2 per customer
		assertEquals("2", ((android.widget.TextView) view("input_TextView")).getText().toString());
		tap("minus_TextView");
		tap("minus_TextView"); // never below 1
		assertEquals("1", ((android.widget.TextView) view("input_TextView")).getText().toString());
		assertEquals("US $65.00", total());
	}

	@Test
	public void removeAskesFirstThenEmptiesTheCartAndStartShoppingGoesHome() {
		openCart("1005-2 1 standard");
		tap("delete_ImageButton");
		// In this dialog positive_Button keeps the item and negative_Button removes it. Once the
		// cart is empty, Start Shopping leads to the main page.
		tap("positive_Button");
		assertEquals(1, host.server.store().cart(DEMO).size());
		tap("delete_ImageButton");
		tap("negative_Button");
		assertTrue(host.server.store().cart(DEMO).isEmpty());
		assertTrue(screen(), view("startShopping_Button") != null);
		tap("startShopping_Button");
		assertEquals(MainActivity.class, top().getClass());
	}

	@Test
	public void soldOutItemBlocksCheckoutAndMovesToTheWishList() {
		openCart("1012-3 1 standard");
		assertTrue(screen(), view("soldOut_ImageView") != null);
		// The sold-out row stops checkout, so the cart stays on top. Moving the item to the
		// wishlist empties the cart.
		tap("checkout_View");
		assertEquals(ShoppingCartActivity.class, top().getClass());
		tap("moveToWishList_TextView");
		assertTrue(host.server.store().user(DEMO).wishlist.contains("1012"));
		assertTrue(host.server.store().cart(DEMO).isEmpty());
		assertTrue(screen(), view("startShopping_Button") != null);
	}

	@Test
	public void shippingPickerShowsTheFeeForTheQuantityAndChangesTheTotal() {
		openCart("1005-2 2 standard");
		tap("shipping_View");
		assertEquals(ShippingSelectActivity.class, top().getClass());
		assertTrue(screen(), screen().contains("price_TextView: US $38.00"));
		tap(" Express Shipping:");
		assertEquals(ShoppingCartActivity.class, top().getClass());
		assertTrue(screen(), screen().contains("shippingFee_TextView: US $38.00"));
		// 2 x 62.30 + 38.00 = 162.60.
		assertEquals("US $162.60", total());
	}

	@Test
	public void checkoutSendsTheNoteAndOpensTheReview() {
		openCart("1005-2 1 standard");
		// The field id is spelt userRemark_ExitText in the layout. Checkout carries the note and
		// the default address into the review.
		type("userRemark_ExitText", "Gift wrap please");
		tap("checkout_View");
		assertEquals(ReviewOrderActivity.class, top().getClass());
		assertTrue(screen(), screen().contains("Gift wrap please"));
		assertTrue(screen(), screen().contains("1200 Harbor Drive"));
	}

	@Test
	public void checkoutWithoutAnAddressAsksForOne() {
		openCart("1005-2 1 standard");
		host.server.store().addresses.clear();
		tap("checkout_View");
		assertEquals(AddNewAddressActivity.class, top().getClass());
		// With no address, checkout opens the new-address form with Page 1.
		assertEquals(1, top().getIntent().getIntExtra("Page", 0));
	}

	@Test
	public void checkoutAsAGuestAsksToLogIn() {
		// The first start creates a guest cart keyed "guest:...". A line is then added to each
		// such cart, and a second start shows it before checkout asks for a login.
		start(ShoppingCartActivity.class);
		Store store = host.server.store();
		for (String owner : store.carts.keySet()) if (owner.startsWith("guest:")) {
			CartLine l = new CartLine();
			l.skuId = "1005-2";
			l.quantity = 1;
			l.shippingType = "standard";
			store.cart(owner).add(l);
		}
		start(ShoppingCartActivity.class);
		tap("checkout_View");
		assertEquals(ForceLoginActivity.class, top().getClass());
	}

	@Test
	public void eachNoteStaysWithItsItemWhenRowsMove() {
		// Deleting the first row moves the others up, so row index 1 first holds 1005-1 and then
		// 1005-3. Both notes must reach the review.
		openCart("1005-2 1 standard", "1005-1 1 standard", "1005-3 1 standard");
		android.widget.ListView list = (android.widget.ListView) view("list");
		type2(list.getChildAt(1), "Leave at the door");
		tap("delete_ImageButton");
		tap("negative_Button");
		type2(list.getChildAt(1), "Blue ribbon");
		tap("checkout_View");
		String s = screen();
		assertTrue(s, s.contains("Leave at the door") && s.contains("Blue ribbon"));
	}

	/**
	 * Focuses the row's note field before setting its text, then settles the main looper so
	 * pending UI work runs.
	 */
	private void type2(View row, String text) {
		EditText remark = (EditText) row.findViewById(R.id.userRemark_ExitText);
		remark.requestFocus();
		remark.setText(text);
		host.settle();
	}

	@Test
	public void productNameOpensTheProduct() {
		openCart("1005-2 1 standard");
		tap("Quilted Puffer Jacket");
		assertEquals(ProductDetailsActivity.class, top().getClass());
		ProductBean bean = top().getIntent().getParcelableExtra("GoodBean");
		assertEquals("1005", bean.productId);
	}

	@Test
	public void paypalExpressOpensThePaypalPage() {
		openCart("1005-2 1 standard");
		tap("paypal_View");
		assertEquals(PaypalExpressActivity.class, top().getClass());
		assertTrue(top().getIntent().getStringExtra("PaypalUrl").length() > 0);
	}

	@Test
	public void flashRowsCountDownAndTheEndedOneFallsBackToItsPrice() {
		login();
		Store store = host.server.store();
		// Both rows are given flash prices, 59.00 and 9.50, for a total of 68.50. One deal ends in
		// 60 seconds and the other in 120.
		fill(store, DEMO, "1029-1 1 free", "1019-1 1 free");
		long now = store.now();
		flash(store.cart(DEMO).get(0), "700001", "59.00", now + 60000);
		flash(store.cart(DEMO).get(1), "700003", "9.50", now + 120000);
		start(ShoppingCartActivity.class);
		assertTrue(screen(), screen().contains("lightingDeal_TextView"));
		assertEquals("US $68.50", total());
		// The server clock and the main looper are both moved 61 seconds ahead, so the first deal
		// has ended and the countdown has fired. The row returns to 99.00, giving 99.00 + 9.50 =
		// 108.50.
		store.clockOffset = 61000;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		host.settle();
		// the watch's deal is over: its row and the total go back to 99.00
		assertEquals("US $108.50", total());
		assertNull(store.cart(DEMO).get(0).flashId);
		assertFalse(store.cart(DEMO).get(1).flashId == null);
	}

	@Test
	public void removingAFlashItemTakesItsFlashPriceOffTheTotal() {
		login();
		Store store = host.server.store();
		fill(store, DEMO, "1029-1 1 free", "1005-2 1 standard");
		flash(store.cart(DEMO).get(0), "700001", "59.00", store.now() + 600000);
		start(ShoppingCartActivity.class);
		// 59.00 flash + 62.30 + 5.99 = 127.29. Removing the flash row leaves 68.29.
		assertEquals("US $127.29", total());
		tap("delete_ImageButton");
		tap("negative_Button");
		assertEquals("US $68.29", total());
	}

	@Test
	public void aNetworkErrorWhileMovingToTheWishListClosesTheWaitDialog() {
		openCart("1012-3 1 standard");
		host.server.stop();
		tap("moveToWishList_TextView");
		// A failed move must leave no waiting dialog on screen.
		assertFalse(screen(), screen().contains("(dialog)"));
	}

	/**
	 * Sets the sale id, price and end time in milliseconds on the store's cart line directly. The
	 * screen only shows them once the cart is started.
	 */
	private static void flash(CartLine l, String flashId, String price, long end) {
		l.flashId = flashId;
		l.fsPrice = price;
		l.fsEndTime = end;
	}
}
