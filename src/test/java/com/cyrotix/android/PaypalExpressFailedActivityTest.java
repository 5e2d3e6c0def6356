package com.cyrotix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

import shopstub.AreaData;
import shopstub.Model.Order;

/** X4: retrying PayPal Express after it failed. */
public class PaypalExpressFailedActivityTest extends PayTestBase {

	@Test
	public void retryStartsPayPalExpressAgainForTheOrder() throws Exception {
		Order o = expressApproved();
		String first = loadedUrlOfExpress();
		tap("cancel_Button");
		assertEquals(PaypalExpressFailedActivity.class, top().getClass());
		tap("paypal_View");
		assertEquals(PaypalExpressActivity.class, top().getClass());
		String token = loadedUrl().replaceFirst("^https://m\\.shop\\.example/paypal/express\\?token=", "");
		assertNotEquals(first, token);
		assertEquals(o.orderId, AreaData.of(host.server.store()).expressCheckouts.get(token).orderId);
	}

	private String loadedUrlOfExpress() {
		return AreaData.of(host.server.store()).expressCheckouts.keySet().iterator().next();
	}
}
