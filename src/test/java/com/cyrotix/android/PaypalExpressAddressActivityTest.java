/*
 * Drives the PayPal Express address screen reached through expressApproved() and checks which
 * screen ends on top, what the store server recorded and the order's status. Completing the form
 * sends the typed address. If the server leaves the express record unpaid, the app lands on the
 * failed screen. An emptied field stops on the form with its toast. An order already marked paid
 * goes to the success screen instead.
 */
package com.cyrotix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import shopstub.Model.Order;

/** X2, X3: confirming the address of a PayPal Express order and finishing it, or giving up. */
public class PaypalExpressAddressActivityTest extends PayTestBase {

	@Test
	public void finishingEndsOnTheFailedScreenAsPayPalTakesNoMoney() throws Exception {
		Order o = expressApproved();
		type("street_EditText", "77 Atlantic Avenue");
		tap("complete_TextView");
		assertEquals(PaypalExpressFailedActivity.class, top().getClass());
		assertTrue(screen(), screen().contains(o.serialNo) && screen().contains(o.actualPay));
		assertEquals("77 Atlantic Avenue", o.address);
		// The single express record that the completion tap created is still unpaid, so the app
		// shows the failed screen rather than PaySucceedActivity.
		assertFalse(records("paypal_express").get(0).paid);
		assertEquals(0, o.status);
	}

	@Test
	public void anEmptyFieldIsNamedAndNothingIsSent() throws Exception {
		expressApproved();
		type("mobile_EditText", "");
		tap("complete_TextView");
		assertEquals(PaypalExpressAddressActivity.class, top().getClass());
		assertEquals(top().getString(R.string.toast_mobile_null), toast());
		// An empty record list shows that validation stopped the tap before any request reached
		// the server.
		assertTrue(records("paypal_express").isEmpty());
	}

	@Test
	public void aPaidOrderGoesToThePaySucceededScreen() throws Exception {
		Order o = expressApproved();
		// Marking the express record paid before the tap is what changes the outcome to
		// PaySucceedActivity.
		markPaid(o, "paypal_express");
		tap("complete_TextView");
		assertEquals(PaySucceedActivity.class, top().getClass());
	}

	@Test
	public void givingUpGoesToTheFailedScreen() throws Exception {
		Order o = expressApproved();
		// Back raises a confirmation dialog, and its positive button abandons the payment.
		host.back();
		tap("positive_Button");
		assertEquals(PaypalExpressFailedActivity.class, top().getClass());
		assertTrue(screen(), screen().contains(o.serialNo));
		assertEquals(0, o.status);
	}
}
