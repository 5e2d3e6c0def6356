/*
 * Checks ShippingActivity on its own. The extras the cart gives ShippingSelectActivity are copied,
 * the picker is backed out of, and ShippingActivity is started with those extras. Picking Express
 * must then finish it with RESULT_OK and option index 2.
 */
package com.cyrotix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

public class ShippingActivityTest extends CheckoutTest {

	/** Nothing starts it: it gets the extras the cart gives ShippingSelectActivity. */
	@Test
	public void picksADeliveryOption() throws Exception {
		openCart("1001-1 1 standard");
		tap("shipping_View");
		// The picker's intent is copied before back closes it, so its extras can be handed on.
		Intent intent = intent(ShippingActivity.class).putExtras(top().getIntent());
		host.back();
		Activity shipping = start(intent);
		String s = screen();
		assertTrue(s, s.contains("shipTo_TextView: Ship to United States"));
		assertTrue(s, s.contains(" Express Shipping:\nprice_TextView: US $12.00\ndays_TextView: 3-5"));
		tap(" Express Shipping:");
		assertTrue(shipping.isFinishing() || shipping.isDestroyed());
		assertEquals(Activity.RESULT_OK, shadowOf(shipping).getResultCode());
		// Position is the option's index in the list: Free is 0, Standard 1 and Express 2.
		assertEquals(2, shadowOf(shipping).getResultIntent().getIntExtra("Position", -1));
	}
}
