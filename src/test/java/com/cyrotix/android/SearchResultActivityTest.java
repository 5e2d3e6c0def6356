/*
 * Runs keyword searches the way the category search starts them, with the keyword in both the
 * Title and Customer extras. It checks the results grid, pull-to-refresh, paging, empty and failed
 * searches, opening a product, and saving with and without a login.
 */
package com.cyrotix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import shopstub.Model.Product;
import shopstub.Model.User;
import shopstub.Store;

public class SearchResultActivityTest extends GridTest {

	/** As CategoryFragment2 starts it for a typed or trending keyword. */
	private void search(String keyword) throws Exception {
		start(intent(SearchResultActivity.class).putExtra("Title", keyword).putExtra("Customer", keyword));
	}

	@Test
	public void aKeywordShowsItsProductsAndAPullReloadsThem() throws Exception {
		search("dress");
		assertTrue(screen(), screen().contains("title_TextView: dress"));
		assertEquals(Arrays.asList("1002", "1001"), shown("grid"));
		// Taking 1002 off sale on the server only shows after the pull, which reloads the first
		// page.
		host.server.store().product("1002").onSale = false;
		pull();
		assertEquals(Arrays.asList("1001"), shown("grid"));
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPageUntilThereIsNone() throws Exception {
		Store store = host.server.store();
		for (Product p : store.products) {
			// Tagging every product with "sale" makes the search return the whole catalogue: a
			// first page of 20, then the remaining 11.
			p.keywords.add("sale");
		}
		search("sale");
		assertEquals(20, shown("grid").size());
		scrollToEnd();
		assertEquals(31, shown("grid").size());
		// A set of the ids has the same size as the list, so the second page repeats nothing
		// already shown. A further scroll past the last page adds nothing.
		assertEquals(31, new java.util.HashSet<>(shown("grid")).size());
		scrollToEnd();
		assertEquals(31, shown("grid").size());
	}

	@Test
	public void aNothingFoundOrAFailedSearchStopsTheSpinner() throws Exception {
		search("zzzz");
		assertEquals(Collections.emptyList(), shown("grid"));
		assertNull(view("loading_View"));
		host.server.stop();
		search("dress");
		assertNull(view("loading_View"));
	}

	@Test
	public void aProductOpensItsPage() throws Exception {
		search("watch");
		tap("price_TextView");
		assertEquals(ProductDetailsActivity.class, top().getClass());
		assertTrue(screen(), screen().contains(host.server.store().product("1017").title));
	}

	@Test
	public void saveAsksToLogInThenSavesAndUnsaves() throws Exception {
		search("watch");
		tap("save_RelativeLayout");
		assertEquals(ForceLoginActivity.class, top().getClass());
		// After login() the search is run again so the page is logged in. The demo user is the
		// store's first user and its wishlist starts with the saved 1017.
		login();
		search("watch");
		User demo = host.server.store().users.get(0);
		tap("save_RelativeLayout");
		assertEquals("1017", demo.wishlist.get(0));
		assertTrue(screen(), screen().contains("save_TextView: Saved"));
		tap("save_RelativeLayout");
		assertFalse(demo.wishlist.contains("1017"));
		// The trailing newline tells the label "Save" apart from "Saved".
		assertTrue(screen(), screen().contains("save_TextView: Save\n"));
	}
}
