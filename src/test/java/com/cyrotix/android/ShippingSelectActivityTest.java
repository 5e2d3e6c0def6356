/*
 * Opens the shipping picker from the cart's second row, which holds three dresses. It checks that
 * the fees are priced for the row's quantity and that the current option is marked. Picking Free
 * returns the row index as Location and the option index as Position, and the cart total is then
 * repriced.
 */
package com.cyrotix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;

public class ShippingSelectActivityTest extends CheckoutTest {

	@Test
	public void picksADeliveryOptionForTheRow() {
		openCart("1005-2 1 standard", "1001-1 3 standard");
		((ListView) view("list")).getChildAt(1).findViewById(R.id.shipping_View).performClick();
		host.settle();
		Activity picker = top();
		assertEquals(ShippingSelectActivity.class, picker.getClass());
		String s = screen();
		assertTrue(s, s.contains("shipTo_TextView: Ship to United States"));
		// the fees are for the row's 3 items; the current option carries the marker
		assertTrue(s, s.contains(" Free Shipping:\nprice_TextView: Free Shipping\ndays_TextView: 12-20"));
		// Standard is 3 x 2.99 = 8.97 and Express is 3 x 12.00 = 36.00.
		assertTrue(s, s.contains(" Standard Shipping:\nprice_TextView: US $8.97"));
		assertTrue(s, s.contains(" Express Shipping:\nprice_TextView: US $36.00"));
		ListView rows = (ListView) view("listview");
		// Row 1 of the options is Standard, the row's current choice, so only its marker shows.
		assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.selected_ImageView).getVisibility());
		assertEquals(View.INVISIBLE, rows.getChildAt(2).findViewById(R.id.selected_ImageView).getVisibility());
		tap(" Free Shipping:");
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals(1, shadowOf(picker).getResultIntent().getIntExtra("Location", -1));
		assertEquals(0, shadowOf(picker).getResultIntent().getIntExtra("Position", -1));
		// 62.30 + 5.99 + 3 x 24.99, the dress now ships free
		assertEquals("US $143.26", text("totalPrice_TextView"));
	}
}
