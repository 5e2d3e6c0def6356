/*
 * Opens the reviews page of a product from its review count. It checks the average score, the
 * total count and the first reviewer, then paging through the reviews, and that a review photo
 * opens large and closes again.
 */
package com.cyrotix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;

import shopstub.Model;

public class ReviewRatingActivityTest extends ProductAppTest {

	@Test
	public void readsTheScoresAndReviewsThenTheNextPage() throws Exception {
		// Adds 24 reviews of product 1012, each at least 30 days old and one day older per index,
		// so Review 23 is the oldest and comes last.
		for (int i = 0; i < 24; i++) {
			Model.Comment c = new Model.Comment();
			c.id = "77" + i;
			c.productId = "1012";
			c.userName = "Reader " + i;
			c.title = "Review " + i;
			c.overall = "Text " + i;
			c.overallScore = "4.0";
			c.commentTime = host.server.store().now() - (i + 30) * 86400000L;
			host.server.store().comments.add(c);
		}
		openProduct("1012");
		tap("commentQuantity_TextView");
		assertEquals(ReviewRatingActivity.class, top().getClass());
		String s = screen();
		assertTrue(s, s.contains("score_TextView: 4.0"));
		// The 24 added reviews join the 3 the product already has, making 27.
		assertTrue(s, s.contains("(27 reviews)") || s.contains("(27"));
		assertTrue(s, s.contains("name_TextView: by Ava R."));
		ListView list = (ListView) view("listview");
		// The adapter holds two more entries than there are reviews. The first page shows 20, and
		// after the swipe it shows all 27.
		assertEquals(20, list.getAdapter().getCount() - 2);
		swipeToEnd("listview");
		assertEquals(27, list.getAdapter().getCount() - 2);
		assertTrue(screen(), screen().contains("Review 23"));
	}

	@Test
	public void aReviewPhotoOpensLargeAndCloses() throws Exception {
		openProduct("1001");
		tap("commentQuantity_TextView");
		tap("first_ImageView");
		assertTrue(screen(), view("reviewPicture_ImageView") != null);
		tap("reviewPicture_FrameLayout");
		assertFalse(screen(), view("reviewPicture_ImageView") != null);
	}
}
