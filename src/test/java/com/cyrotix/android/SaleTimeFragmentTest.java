/*
 * Opens the Sale Time screen from the home page's menu. It checks that only active promotions of
 * the listed type are shown, that a row opens its promotion, and that the loading spinner goes
 * away both when the list is empty and when the load fails.
 */
package com.cyrotix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;

import shopstub.AreaData;

public class SaleTimeFragmentTest extends HomeBase {

	private void openSaleTime() {
		openHome();
		tap("menu_ImageButton");
		tap("saleTime_View");
		// The menu item swaps the home page's content for a SaleTimeFragment.
		assertTrue(content() instanceof SaleTimeFragment);
	}

	@Test
	public void theMenuShowsActivePromotionsAndARowOpensItsPromotion() {
		openSaleTime();
		String shown = screen();
		for (String open : new String[] { "Summer Sale", "Home & Tech Week", "Official Store Picks" }) {
			assertTrue(shown, shown.contains(open));
		}
		assertFalse(shown, shown.contains("Watch Festival")); // another type
		assertFalse(shown, shown.contains("Spring Clearance")); // over
		tap("Home & Tech Week");
		assertEquals(PromotionDetailActivity.class, top().getClass());
		assertEquals("Home & Tech", ((TextView) view("title_TextView")).getText().toString());
	}

	@Test
	public void noPromotionsOrAFailedLoadStopsTheSpinner() {
		openHome();
		// With every type-0 promotion removed there is nothing to show, yet the spinner must still
		// go.
		AreaData.of(host.server.store()).promotions.removeIf(p -> p.type == 0);
		tap("menu_ImageButton");
		tap("saleTime_View");
		assertNull(screen(), view("loading_View"));
		host.back();
		host.server.stop();
		tap("menu_ImageButton");
		tap("saleTime_View");
		assertNull(screen(), view("loading_View"));
		// After a failed load the spinner is gone but the list view is still there.
		assertNotNull(view("list"));
	}
}
