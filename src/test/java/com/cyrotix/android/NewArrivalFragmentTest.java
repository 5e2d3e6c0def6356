/*
 * Drives the New Arrivals grid from the launcher, logged out, through the left menu. shown("grid")
 * returns the product ids in display order, so the assertions check both which products appear and
 * their order. The store's newArrivalDays value sets how far back a product still counts as new,
 * and each test changes it before or between loads.
 */
package com.cyrotix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class NewArrivalFragmentTest extends GridTest {

	/** From the app's start, logged out, to the home screen with the left menu open. */
	private void openMenu() {
		start(LauncherActivity.class);
		tap("forcelogin_close");
		tap("menu_ImageButton");
	}

	@Test
	public void theMenuShowsNewArrivalsAPullReloadsThemAndBackGoesHome() {
		openMenu();
		tap("newArrival_View");
		assertEquals(Arrays.asList("1027", "1012", "1007", "1001", "1029", "1017", "1003", "1014", "1031", "1023",
				"1005", "1016", "1019", "1026", "1009", "1021"), shown("grid"));
		// Narrowing the window to one day before the pull leaves two products, which proves that
		// the pull reloads from the server instead of keeping the first list.
		host.server.store().newArrivalDays = 1;
		pull();
		assertEquals(Arrays.asList("1027", "1012"), shown("grid"));
		tap("back_ImageButton");
		assertNull(view("grid"));
		assertNotNull(view("search_ImageButton"));
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPage() {
		host.server.store().newArrivalDays = 365;
		openMenu();
		tap("newArrival_View");
		// With a 365-day window the first page holds 20 products, and reaching the end fetches the
		// next page for a total of 31.
		assertEquals(20, shown("grid").size());
		scrollToEnd();
		assertEquals(31, shown("grid").size());
	}

	@Test
	public void aProductOpensItsPage() {
		openMenu();
		tap("newArrival_View");
		// The first price label tapped belongs to the first cell, product 1027, which is why that
		// product's title is expected on the detail page.
		tap("price_TextView");
		assertEquals(ProductDetailsActivity.class, top().getClass());
		assertTrue(screen(), screen().contains(host.server.store().product("1027").title));
	}

	@Test
	public void noNewArrivalsOrAFailedLoadStopsTheSpinner() {
		// A negative window yields no products; the grid must come up empty and the spinner must
		// still go away.
		host.server.store().newArrivalDays = -1;
		openMenu();
		tap("newArrival_View");
		assertEquals(Collections.emptyList(), shown("grid"));
		assertNull(view("loading_View"));
		tap("back_ImageButton");
		tap("menu_ImageButton");
		// The server is stopped after the menu is reopened, so only this second load fails; the
		// pull view stays so the user can retry.
		host.server.stop();
		tap("newArrival_View");
		assertNull(view("loading_View"));
		assertNotNull(view("pull"));
	}
}
