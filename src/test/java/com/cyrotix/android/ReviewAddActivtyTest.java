/*
 * Fills in the review form for the first item of completed order 300001 and checks what reaches
 * the stub store's comment list. The cases cover the rating, title, text and photos, leaving
 * without saving, posting without stars, and a photo whose file disappears before upload.
 */
package com.cyrotix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import org.junit.Test;

import java.io.File;

import shopstub.Model;

public class ReviewAddActivtyTest extends OrdersAppTest {

	/** The review form of the first item of the completed order, opened from its detail. */
	private void openForm() {
		login();
		openDetail("300001");
		tap("review_Button");
	}

	private Model.Comment lastComment() {
		// The newest comment is the last one in the store's list, so call this only after a post
		// has been made.
		return store().comments.get(store().comments.size() - 1);
	}

	@Test
	public void writesAReviewWithAPhoto() throws Exception {
		openForm();
		type("ratingBar", "4");
		type("title_EditText", "Comfy");
		// The counter falls by the length of the title: the five letters of "Comfy" leave 45.
		assertTrue(screen(), screen().contains("leftCount_TextView: 45"));
		type("content_EditText", "Light and fits well.");
		addPhoto();
		int before = store().comments.size();
		tap("done_Button");
		assertEquals(before + 1, store().comments.size());
		Model.Comment c = lastComment();
		assertEquals("310001", c.orderItemId);
		assertEquals("Comfy", c.title);
		assertEquals("4.0", c.overallScore);
		assertEquals(1, c.imageIds.size());
		assertEquals("Thank you! Your review has been posted.", toast());
		assertEquals(OrderDetailsActivity.class, top().getClass());
		// After posting, the order's review button switches to viewing the rating.
		assertTrue(screen(), screen().contains("review_Button: View Rating"));
	}

	@Test
	public void leavesWithoutSaving() {
		openForm();
		type("title_EditText", "Draft");
		tap("cancel_Button");
		// The first Cancel offers Stay and Leave, and Stay keeps the form. A back press asks again
		// and Leave closes it, with no comment saved for item 310001.
		tap("Stay");
		assertEquals(ReviewAddActivty.class, top().getClass());
		host.back();
		tap("Leave");
		assertEquals(OrderDetailsActivity.class, top().getClass());
		assertTrue(store().comments.stream().noneMatch(c -> "310001".equals(c.orderItemId)));
	}

	@Test
	public void aReviewWithoutStarsIsPostedWithOneStar() {
		openForm();
		type("title_EditText", "Comfy");
		type("content_EditText", "Light and fits well.");
		tap("done_Button");
		// No rating was typed, so the score posted is 1.0.
		assertEquals("1.0", lastComment().overallScore);
		assertEquals(OrderDetailsActivity.class, top().getClass());
	}

	@Test
	public void aPhotoThatFailsToUploadLeavesTheOthersInTheReview() throws Exception {
		openForm();
		type("ratingBar", "5");
		type("title_EditText", "Comfy");
		type("content_EditText", "Light and fits well.");
		String lost = addPhoto();
		// Without the pause both photos could share one file name. Deleting the first file would
		// then take the second photo with it.
		Thread.sleep(1100); // photo files are named by the second
		addPhoto();
		assertTrue(new File(lost).delete());
		tap("done_Button");
		assertEquals(1, lastComment().imageIds.size());
		assertEquals(OrderDetailsActivity.class, top().getClass());
	}
}
