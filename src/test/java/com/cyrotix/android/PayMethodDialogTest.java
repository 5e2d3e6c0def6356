/*
 * Checks the pay-method chooser that placeOrder leaves up. Closing it, whether by its button or by
 * back, leaves the new order unpaid at status 0 and lands on that order's detail screen.
 */
package com.cyrotix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import shopstub.Model.Order;

/** O8 / D2: the pay-method choice after an order is placed. */
public class PayMethodDialogTest extends PayTestBase {

	@Test
	public void closingTheChoiceLeavesThePlacedOrderUnpaidInItsDetails() {
		Order o = placeOrder();
		assertEquals(0, o.status);
		String chooser = screen();
		// "(dialog)" in the screen text shows that the chooser is a dialog, and both pay options
		// must be offered in it.
		assertTrue(chooser, chooser.contains("(dialog)") && chooser.contains("Pay with PayPal (web)")
				&& chooser.contains("Pay with Credit or debit card"));
		tap("cancel_ImageButton");
		assertEquals(OrderDetailsActivity.class, top().getClass());
		assertTrue(screen(), screen().contains(o.serialNo));
	}

	@Test
	public void backClosesTheChoiceLikeTheCloseButton() {
		placeOrder();
		host.back();
		assertEquals(OrderDetailsActivity.class, top().getClass());
	}
}
