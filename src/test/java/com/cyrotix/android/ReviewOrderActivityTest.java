/*
 * Walks the order review page that comes after the cart and checks the totals it shows. Each
 * review(...) entry gives a sku, a quantity and a shipping type. The cases cover a change of
 * address or shipping, coupons, placing the order, and having no address at all.
 */
package com.cyrotix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.TextView;

import org.junit.Test;

import java.util.List;

import shopstub.Model.Order;

public class ReviewOrderActivityTest extends CheckoutTest {

	@Test
	public void reviewShowsTheAddressTheItemsAndTheTotals() {
		// The totals are 2 x 62.30 plus 59.00, giving 183.60 for items. Standard shipping is 2 x
		// 5.99 = 11.98 and the watch ships free, so the total is 195.58.
		review("1005-2 2 standard", "1017-1 1 free");
		String s = screen();
		assertTrue(s, s.contains("recipients_TextView: Demo Shopper"));
		assertTrue(s, s.contains("country_TextView: 92101, San Diego, California, United States"));
		assertTrue(s, s.contains("count_TextView: x2") && s.contains("Minimalist Quartz Watch"));
		assertEquals("Items(3):", text("itemCount_TextView"));
		assertEquals("US $183.60", text("itemPrice_TextView"));
		assertEquals("US $11.98", text("shippingPrice_TextView"));
		assertEquals("US $195.58", text("orderTotal_TextView"));
		assertEquals("US $195.58", text("totalPrice_TextView"));
	}

	@Test
	public void anAddressInAnotherCountryRepricesTheShipping() {
		review("1005-2 2 standard");
		tap("ship_View");
		assertEquals(ShippingInfoActivity.class, top().getClass());
		tap("22 Baker Row");
		assertEquals(ReviewOrderActivity.class, top().getClass());
		// The expected 16.78 equals 8.39 per item times 2, so each item's fee is rounded (5.99 x
		// 1.4 = 8.386) before it is multiplied.
		assertEquals("22 Baker Row", text("street_TextView"));
		// 2 x 5.99 x 1.4 for the United Kingdom
		assertEquals("US $16.78", text("shippingPrice_TextView"));
	}

	@Test
	public void anItemsShippingCanBeChanged() {
		review("1005-2 2 standard");
		tap("shipping_View");
		assertEquals(ShippingSelectActivity.class, top().getClass());
		tap(" Express Shipping:");
		// Express costs 38.00 for the two jackets, so the total is 124.60 + 38.00 = 162.60.
		assertEquals("US $38.00", text("shippingPrice_TextView"));
		assertEquals("US $162.60", text("totalPrice_TextView"));
	}

	@Test
	public void aCouponCodeAppliesAndAnUnknownOneIsExplained() {
		review("1005-2 1 standard");
		tap("couponCode_ImageView");
		type("couponCode_EditText", "NOPE");
		tap("couponCode_Button");
		// An unknown code shows a message in orange and no coupon line.
		assertEquals("Coupon code not found.", text("couponMessage_TextView"));
		assertEquals(Color.rgb(255, 120, 0), ((TextView) view("couponMessage_TextView")).getCurrentTextColor());
		assertNull(view("couponPrice_TextView"));
		type("couponCode_EditText", "WELCOME5");
		tap("couponCode_Button");
		assertEquals("-US $5.00", text("couponPrice_TextView"));
		// One jacket at 62.30 plus 5.99 shipping is 68.29. WELCOME5 takes 5.00 off, leaving 63.29.
		assertEquals("US $63.29", text("totalPrice_TextView"));
	}

	@Test
	public void oneOfMyCouponsCanBePickedAndRemoved() {
		review("1005-2 2 standard");
		tap("couponListSelect_View");
		tap("US $5 off orders over US $20");
		assertEquals("-US $5.00", text("couponPrice_TextView"));
		// 136.58 for two jackets with shipping, minus the 5.00 coupon, gives 131.58. Removing the
		// coupon restores 136.58.
		assertEquals("US $131.58", text("totalPrice_TextView"));
		tap("couponList_ImageView");
		assertNull(view("couponPrice_TextView"));
		assertEquals("US $136.58", text("totalPrice_TextView"));
	}

	@Test
	public void placingTheOrderMakesAnUnpaidOrderAndOffersThePayMethods() {
		review("1005-2 1 standard");
		List<Order> orders = host.server.store().orders;
		int before = orders.size();
		tap("placeOrder_Button");
		assertEquals(before + 1, orders.size());
		Order o = orders.get(orders.size() - 1);
		// The new order has status 0 and the default address 400001, and it records the pre-coupon
		// total 68.29. The review then shows the pay-method dialog.
		assertEquals(0, o.status);
		assertEquals("400001", o.deliveryId);
		assertEquals("68.29", o.actualPay);
		assertTrue(screen(), screen().startsWith("== ReviewOrderActivity (dialog)"));
	}

	@Test
	public void withoutAnAddressTheOrderWaitsForANewOne() {
		review("1005-2 1 standard");
		// Clearing the store's addresses and visiting the address list then coming back makes the
		// review reload and show it has none.
		host.server.store().addresses.clear();
		tap("ship_View");
		host.back();
		assertTrue(screen(), view("empty_TextView") != null);
		int before = host.server.store().orders.size();
		tap("placeOrder_Button");
		// With no address, placing the order makes no order. ship_View then goes straight to the
		// new-address form.
		assertEquals(before, host.server.store().orders.size());
		assertEquals(top().getString(R.string.select_address_tip), toast());
		tap("ship_View");
		assertEquals(AddNewAddressActivity.class, top().getClass());
		type("fullName_EditText", "Ann Lee");
		tap("country_View");
		tap("United Kingdom");
		type("province_EditText", "Kent");
		type("city_EditText", "Dover");
		type("street_EditText", "3 Cliff Rd");
		type("postCode_EditText", "CT16 1HU");
		type("mobile_EditText", "7700900456");
		tap("save_Button");
		assertEquals(ReviewOrderActivity.class, top().getClass());
		assertEquals("3 Cliff Rd", text("street_TextView"));
		// priced again for the United Kingdom: 5.99 x 1.4
		assertEquals("US $8.39", text("shippingPrice_TextView"));
	}
}
