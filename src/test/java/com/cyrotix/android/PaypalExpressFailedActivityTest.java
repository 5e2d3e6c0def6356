/*
 * Checks the retry link on the failed PayPal Express screen, reached by cancelling on the address
 * screen after expressApproved(). If the order can still be paid, retrying opens
 * PaypalExpressActivity on a new express checkout for the same order. Once the order is marked
 * paid, the tap leaves the failed screen on top.
 */
package com.cyrotix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.Map;

import shopstub.AreaData;
import shopstub.AreaModel.ExpressCheckout;
import shopstub.Model.Order;

/** X4: retrying PayPal Express after it failed. */
public class PaypalExpressFailedActivityTest extends PayTestBase {

	@Test
	public void retryStartsPayPalExpressAgainForTheOrder() throws Exception {
		Order o = expressApproved();
		tap("cancel_Button");
		assertEquals(PaypalExpressFailedActivity.class, top().getClass());
		tap("paypal_View");
		assertEquals(PaypalExpressActivity.class, top().getClass());
		Map<String, ExpressCheckout> checkouts = AreaData.of(host.server.store()).expressCheckouts;
		// There are two checkouts: the one from expressApproved() and the one the retry created.
		assertEquals(2, checkouts.size());
		// The token after "/paypal/express?token=" in the loaded URL is the key of the new
		// checkout in the server's map.
		ExpressCheckout again = checkouts.get(loadedUrl().replaceFirst("^.*/paypal/express\\?token=", ""));
		assertEquals(o.orderId, again.orderId);
		// A null payerId shows that no payer has approved the new checkout yet.
		assertNull(again.payerId);
	}

	@Test
	public void noBlankPayPalPageOpensWhenTheOrderCannotBeRetried() throws Exception {
		Order o = expressApproved();
		tap("cancel_Button");
		markPaid(o, "paypal_express");
		tap("paypal_View");
		assertEquals(PaypalExpressFailedActivity.class, top().getClass());
	}
}
