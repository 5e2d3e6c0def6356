/*
 * Rates one item of a delivered order by reaching the rating screen from the orders list and
 * filling in and sending the rating form. The test then checks that the store marks the item
 * commented and that the screen lists it as rated.
 */
package com.cyrotix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import org.junit.Test;

public class OrderRatingActivityTest extends OrdersAppTest {

	@Test
	public void ratesOneItemOfTheOrderAndShowsItRated() {
		openList();
		tap("Rate");
		tap("rating_View");
		assertEquals(ReviewAddActivty.class, top().getClass());
		type("ratingBar", "5");
		type("title_EditText", "Great");
		type("content_EditText", "Good grip.");
		tap("done_Button");
		assertEquals(OrderRatingActivity.class, top().getClass());
		assertTrue(order("300001").items.get(0).commented);
		String s = screen();
		// The rated item's "View Rating" label must come before the first remaining "Rate" label,
		// so the rated first item keeps its place.
		int rated = s.indexOf("rating_TextView: View Rating");
		assertTrue(s, rated >= 0 && rated < s.indexOf("rating_TextView: Rate"));
	}
}
