/*
 * Covers the order detail screen, which each test opens directly from an OrderBean intent through
 * OrdersAppTest.openDetail after logging in. Actions on the screen change the order in the
 * server's store. The tests check the status number there together with the label shown: an order
 * that starts shipped at 2 becomes 3 (Completed) or 5 (Refund in process), and an unpaid order
 * that is cancelled becomes 4 (Closed). Links that leave the app are read from host.outside, the
 * intents sent outside.
 */
package com.cyrotix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;

public class OrderDetailsActivityTest extends OrdersAppTest {

	@Test
	public void showsAShippedOrderAndConfirmsItsReceipt() {
		login();
		openDetail("300002");
		String s = screen();
		// Order 300002 shows two number_TextView lines, its own SO number and the tracking number,
		// and shows the coupon deducted from its total.
		assertTrue(s, s.contains("status_TextView: Shipped") && s.contains("number_TextView: SO300002")
				&& s.contains("method_TextView: PayPal") && s.contains("number_TextView: SP123456789US")
				&& s.contains("couponPrice_TextView: -US $5.00") && s.contains("orderTotal_TextView: US $20.50"));
		tap("payOrConfirm_Button");
		// The status changes only after the confirm dialog's button is tapped.
		tap("Confirm");
		assertEquals(3, order("300002").status);
		assertTrue(screen(), screen().contains("status_TextView: Completed"));
	}

	@Test
	public void cancelsAnUnpaidOrder() {
		login();
		openDetail("300003");
		tap("Cancel Order");
		tap("Yes, cancel it");
		assertEquals(4, order("300003").status);
		assertEquals("Your order has been cancelled.", toast());
		assertTrue(screen(), screen().contains("status_TextView: Closed"));
	}

	@Test
	public void asksForARefundWithAReason() {
		login();
		openDetail("300002");
		tap("Refund");
		// Pressing the positive button without a reason gives a toast and leaves the status at 2.
		tap("positive_Button");
		assertEquals("Please choose a reason.", toast());
		assertEquals(2, order("300002").status);
		tap("The item is not as described");
		tap("positive_Button");
		assertEquals(5, order("300002").status);
		// Reason id "1" belongs to the option tapped just above.
		assertEquals("1", order("300002").refundReasonId);
		assertTrue(screen(), screen().contains("status_TextView: Refund in process"));
	}

	@Test
	public void changesTheAddressOfAnUnpaidOrder() {
		login();
		openDetail("300003");
		tap("change_TextView");
		assertEquals(EditOrderAddressActivity.class, top().getClass());
		// The order's id reaches the address editor as the "OrderId" extra.
		assertEquals("300003", top().getIntent().getStringExtra("OrderId"));
	}

	@Test
	public void tracksTheShipmentOpensTheProductAndAsksSupport() {
		login();
		openDetail("300002");
		tap("Track");
		assertEquals(TrackingInfoActivity.class, top().getClass());
		// The tracking page's Url holds the shipment path 320001.
		assertTrue(top().getIntent().getStringExtra("Url").contains("/order/track/320001"));
		host.back();
		tap("Sterling Silver Heart Necklace");
		assertEquals(ProductDetailsActivity.class, top().getClass());
		host.back();
		tap("Contact Support");
		// The most recent outside intent is the mail request, and its body must name the order.
		Intent mail = host.outside.get(host.outside.size() - 1);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT), mail.getStringExtra(Intent.EXTRA_TEXT).contains("300002"));
	}

	@Test
	public void reviewsAnItemOfACompletedOrder() {
		login();
		openDetail("300001");
		tap("review_Button");
		assertEquals(ReviewAddActivty.class, top().getClass());
		assertTrue(screen(), screen().contains("name_TextView: Running Sneakers Air Mesh"));
	}

	@Test
	public void aFailedLoadStopsTheSpinner() {
		login();
		// Stopping the server before opening makes the detail load fail; the spinner must go away
		// while the list view stays.
		host.server.stop();
		openDetail("300002");
		assertNull(view("loading_View"));
		assertNotNull(view("listView"));
	}
}
