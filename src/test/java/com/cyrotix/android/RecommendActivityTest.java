/*
 * Opens the recommendation grid for genre "1" and checks paging and that a product cell opens its
 * page. The first page holds 20 products and scrolling to the end brings the count to 25.
 */
package com.cyrotix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;

import java.util.List;

public class RecommendActivityTest extends GridTest {

	@Test
	public void recommendedProductsForAGenrePageOnAndOpenOne() {
		Intent intent = intent(RecommendActivity.class);
		intent.putExtra("UserGenre", "1");
		start(intent);
		String first = shown("grid").get(0);
		// The first product id is read before tapping, so its title can be looked for on the
		// detail page.
		assertEquals(20, shown("grid").size());
		tap("price_TextView");
		assertEquals(ProductDetailsActivity.class, top().getClass());
		assertTrue(screen(), screen().contains(host.server.store().product(first).title));
		host.back();
		scrollToEnd();
		List<String> ids = shown("grid");
		assertEquals(25, ids.size());
		for (String id : ids) {
			// No listed product may belong to genre "0".
			assertTrue(id, !"0".equals(host.server.store().product(id).genre));
		}
	}
}
