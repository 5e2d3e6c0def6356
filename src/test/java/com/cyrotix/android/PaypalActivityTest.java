/*
 * Covers paying on PayPal's web page. payOnTheWeb places an order, chooses the web option and
 * reads the checkout token from the loaded URL, then checks that the server recorded that token
 * for this order. payOnPage follows the page's links to the return page's callback JSON, and js
 * passes that JSON to payCallback. The outcome depends on whether markPaid ran first.
 */
package com.cyrotix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import shopstub.AreaData;
import shopstub.Model.Order;

/** Y2, Y3d: paying on PayPal's web page, whose return page answers through payCallback. */
public class PaypalActivityTest extends PayTestBase {

	private Order payOnTheWeb() {
		Order o = placeOrder();
		tap("Pay with PayPal (web)");
		assertEquals(PaypalActivity.class, top().getClass());
		// Removing the fixed checkout prefix leaves only the token, which is then the key into
		// paypalCheckouts.
		String token = loadedUrl().replaceFirst("^https://m\\.shop\\.example/paypal/checkout\\?token=", "");
		assertEquals(o.orderId, AreaData.of(host.server.store()).paypalCheckouts.get(token).orderId);
		return o;
	}

	@Test
	public void theUnpaidAnswerOfTheReturnPageClosesThePayPalScreen() throws Exception {
		Order o = payOnTheWeb();
		js("payCallback", payOnPage("pay"));
		assertEquals(ShoppingCartActivity.class, top().getClass());
		// the cart, which started the order's review, hears that it closed and lists what is left
		assertTrue(screen(), screen().contains("Your shopping cart is empty."));
		// Nothing marked the order paid, so its web pay record stays unpaid and the order stays at
		// 0.
		assertFalse(records("paypal_web").get(0).paid);
		assertEquals(0, o.status);
	}

	@Test
	public void aPaidOrderGoesToThePaySucceededScreen() throws Exception {
		Order o = payOnTheWeb();
		markPaid(o, "paypal");
		js("payCallback", payOnPage("pay"));
		assertEquals(PaySucceedActivity.class, top().getClass());
	}

	@Test
	public void aPageOfAnotherSiteCannotAnswerForThePayment() throws Exception {
		Order o = payOnTheWeb();
		markPaid(o, "paypal");
		// The callback JSON is fetched while the web view is still on PayPal's page. The web view
		// then moves to another site, so the same answer now comes from a foreign page and must
		// not close the screen.
		String paid = payOnPage("pay");
		followLinkToAnotherSite();
		js("payCallback", paid);
		js("returnToNative", null);
		assertEquals(PaypalActivity.class, top().getClass());
	}

	@Test
	public void anOrderPaidMeanwhileSaysPaymentIsNotAvailable() {
		Order o = placeOrder();
		// The order is paid before the web option is chosen; the screen then shows a toast and no
		// progress bar.
		markPaid(o, "paypal");
		tap("Pay with PayPal (web)");
		assertEquals(PaypalActivity.class, top().getClass());
		assertEquals("Payment is not available right now. Please try again later.", toast());
		assertNull(screen(), view("progressBar"));
	}

	@Test
	public void payLaterLeavesForTheUnpaidOrdersDetails() {
		Order o = payOnTheWeb();
		tap("cancel_Button");
		// Cancel asks for confirmation, and the positive button confirms leaving.
		tap("positive_Button");
		assertEquals(OrderDetailsActivity.class, top().getClass());
		assertTrue(screen(), screen().contains(o.serialNo));
	}
}
