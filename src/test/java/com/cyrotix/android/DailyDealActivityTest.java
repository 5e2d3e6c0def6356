/*
 * Runs the daily deal screen against the store's deal list. It checks the countdown, the grid
 * paged twenty at a time, and a tap into product details. It also checks that an empty list and a
 * stopped server still drop the loading spinner.
 */
package com.cyrotix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;

import java.util.List;

import shopstub.AreaData;
import shopstub.AreaModel;

public class DailyDealActivityTest extends GridTest {

	private String text(String id) {
		return ((TextView) view(id)).getText().toString();
	}

	@Test
	public void todaysDealsShowTheCountdownPageOnAndOpenAProduct() {
		AreaModel.DailyDeals deals = AreaData.of(host.server.store()).dailyDeals;
		// With a three-hour period, the countdown reads 02 hours 59 minutes once the screen is up.
		deals.periodHours = 3;
		deals.productIds.remove("1032"); // not on sale
		for (String id : new String[] { "1001", "1003", "1005", "1007", "1009", "1011", "1012", "1014", "1016",
				"1017", "1021", "1023", "1025" }) {
			deals.productIds.add(id);
		}
		start(DailyDealActivity.class);
		assertEquals("02", text("hour_TextView"));
		assertEquals("59", text("minute_TextView"));
		List<String> first = shown("grid");
		// The first page shows only 20 ids in the list's order; the scroll at the end must bring
		// the grid to the whole list.
		assertEquals(20, first.size());
		assertEquals(deals.productIds.subList(0, 20), first);
		tap("price_TextView");
		assertEquals(ProductDetailsActivity.class, top().getClass());
		assertTrue(screen(), screen().contains(host.server.store().product("1002").title));
		host.back();
		scrollToEnd("grid");
		assertEquals(deals.productIds, shown("grid"));
	}

	@Test
	public void noDealsOrAFailedLoadStopsTheSpinner() {
		AreaData.of(host.server.store()).dailyDeals.productIds.clear();
		start(DailyDealActivity.class);
		assertNull(screen(), view("loading_View"));
		assertNotNull(view("grid"));
		// With the server stopped the load fails, and the spinner must still be gone.
		host.server.stop();
		start(DailyDealActivity.class);
		assertNull(screen(), view("loading_View"));
	}
}
