/*
 * Exercises the My Orders list, which OrdersAppTest.openList reaches from the side menu after
 * logging in. Each test acts through taps, then checks both the screen text and the order as held
 * in the server's store. The status numbers asserted line up with the labels read on screen: 3
 * after receipt is confirmed (Completed) and 4 after a flash order lapses (Closed).
 */
package com.cyrotix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;

import java.time.Duration;

public class MyOrdersFragmentTest extends OrdersAppTest {

	@Test
	public void listsMyOrdersAndOpensOne() {
		openList();
		String s = screen();
		assertTrue(s, s.contains("status_TextView: Awaiting payment") && s.contains("status_TextView: Shipped")
				&& s.contains("status_TextView: Completed") && s.contains("Stretch Denim Jeans"));
		tap("detail_Button");
		assertEquals(OrderDetailsActivity.class, top().getClass());
		assertTrue(screen(), screen().contains("number_TextView: SO300003"));
	}

	@Test
	public void confirmsReceiptFromTheList() {
		openList();
		tap("Confirm Receipt");
		tap("Confirm");
		// Confirming receipt moves order 300002 to status 3, and no Shipped row is left on the
		// list.
		assertEquals(3, order("300002").status);
		assertFalse(screen(), screen().contains("Shipped"));
	}

	@Test
	public void ratesADeliveredOrderOfSeveralItems() {
		openList();
		tap("Rate");
		assertEquals(OrderRatingActivity.class, top().getClass());
		assertTrue(screen(), screen().contains("Running Sneakers Air Mesh") && screen().contains("Fast Charging USB-C Cable"));
	}

	@Test
	public void aFlashOrderCountsDownAndExpires() {
		// The flash sale is set to end 600000 ms (ten minutes) after the store's clock, and the
		// first item gets a flash id, so the row shows a countdown that starts at 09 minutes.
		order("300003").fsEndTime = store().now() + 600000;
		order("300003").items.get(0).flashId = "flash";
		openList();
		assertTrue(screen(), screen().contains("minute_TextView: 09") && screen().contains("Please complete payment within 09:"));
		// Both clocks move together: the store's offset lets the server see the sale as over, and
		// idling the main looper for 600 seconds runs the countdown's posted ticks.
		store().clockOffset += 600000;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(600));
		host.settle();
		assertEquals(4, order("300003").status);
		assertTrue(screen(), screen().contains("status_TextView: Closed"));
	}

	@Test
	public void aFailedLoadStopsTheSpinner() {
		login();
		start(MainActivity.class);
		tap("menu_ImageButton");
		// The server is stopped only after the menu is open, so only the order list's request
		// fails.
		host.server.stop();
		tap("orderCenter_View");
		assertNull(view("loading_View"));
		assertNotNull(view("pull"));
	}
}
