/*
 * Checks the product grid of store "13": the order of the New Arrival and All Items lists, the
 * discount badge, an empty category and loading a second page. Some tests change products in the
 * shared server store before or after the visit to shape what the server returns.
 */
package com.cyrotix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

import shopstub.Model.Product;
import shopstub.Model.Sku;

public class StoreCagetoryFragmentTest extends GridTest {

	private void visit(String providerId) throws Exception {
		start(intent(StoreActivity.class).putExtra("Id", providerId));
	}

	@Test
	public void newArrivalsComeNewestFirstAllItemsReplaceThemAndOneOpens() throws Exception {
		visit("13");
		tap("New Arrival");
		assertTrue(screen(), screen().contains("title_TextView: New Arrival"));
		// New Arrival holds the same 11 products as All Items, in another order.
		assertEquals(Arrays.asList("1027", "1029", "1017", "1031", "1023", "1016", "1019", "1026", "1021", "1025",
				"1020"), shown("gridview"));
		tap("back_ImageButton");
		// After leaving the section list, All Items is reached through the category menu.
		tap("right_ImageButton");
		tap("All Items");
		assertTrue(screen(), screen().contains("title_TextView: All Items"));
		assertEquals(Arrays.asList("1027", "1016", "1029", "1019", "1031", "1017", "1021", "1020", "1023", "1026",
				"1025"), shown("gridview"));
		// The first price label belongs to product 1027, the first cell in the grid.
		tap("price_TextView");
		assertEquals(ProductDetailsActivity.class, top().getClass());
		assertTrue(screen(), screen().contains(host.server.store().product("1027").title));
	}

	@Test
	public void discountBadgeShowsTheWholePercent() throws Exception {
		// Every sku of 1027 goes from 100.00 to 71.00, so the cut of 29 out of 100 must show as
		// "29%".
		for (Sku sku : host.server.store().product("1027").skus) {
			sku.originalPrice = "100.00";
			sku.finalPrice = "71.00";
		}
		visit("13");
		tap("New Arrival");
		assertTrue(screen(), screen().contains("dicount_TextView: 29%"));
	}

	@Test
	public void aCategoryWithNoProductsStopsTheSpinner() throws Exception {
		visit("13");
		// The product is moved out of its category after the store loads but before the category
		// opens, so the category request finds nothing.
		host.server.store().product("1016").categoryId = "none";
		tap("right_ImageButton");
		tap("Shoes & Bags");
		assertTrue(screen(), screen().contains("title_TextView: Shoes & Bags"));
		assertNull(screen(), view("loading_View"));
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPage() throws Exception {
		// With every product moved to store 13 there are 31 in all. The first page shows 20, and
		// scrolling loads the remaining 11; the set check confirms none repeats.
		for (Product p : host.server.store().products) {
			p.providerId = "13";
		}
		visit("13");
		tap("All Items");
		assertEquals(20, shown("gridview").size());
		scrollToEnd("gridview");
		assertEquals(31, new HashSet<>(shown("gridview")).size());
		assertEquals(31, shown("gridview").size());
	}
}
