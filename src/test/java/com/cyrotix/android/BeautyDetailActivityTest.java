/*
 * Exercises the article screen the way the app reaches it, through UIUtil.goActivity on an
 * /Advertorial/Detail/ path, against the test shop server's article data. AreaData.of reads that
 * data back, so each test can check what a tap wrote: likes, follows, comments and wishlist
 * entries. Actions that need an account first land on ForceLoginActivity, so those tests log in
 * and reopen the article before repeating the tap.
 */
package com.cyrotix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyrotix.bean.ProductBean;
import com.cyrotix.util.UIUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import shopstub.AreaData;
import shopstub.AreaModel.AdvertorialComment;

public class BeautyDetailActivityTest extends HomeBase {

	/** Opens the article the way a notice or a banner does: through UIUtil's /Advertorial/Detail/. */
	private void open(String advertorialId) {
		Intent i = new Intent();
		// goActivity returns the screen class for the path, and setClass gives the intent the
		// component that AppTest.start needs to find that class.
		Class<?> target = UIUtil.goActivity(i, "/Advertorial/Detail/", Collections.singletonMap("advertorialId", advertorialId), false);
		i.setClass(RuntimeEnvironment.getApplication(), target);
		start(i);
		assertEquals(BeautyDetailActivity.class, top().getClass());
	}

	private AreaData data() {
		return AreaData.of(host.server.store());
	}

	private String text(View v, String id) {
		// Searches only inside v, so when many rows share the same ids, the text of this one row
		// is read.
		return ((TextView) v.findViewById(top().getResources().getIdentifier(id, "id", top().getPackageName()))).getText().toString();
	}

	/** The comment the demo user posted last. */
	private AdvertorialComment lastComment() {
		List<AdvertorialComment> all = data().advertorialComments;
		AdvertorialComment c = all.get(all.size() - 1);
		// The test fails here if the newest comment is not from the user the tests log in as.
		assertEquals("500001", c.creatorId);
		return c;
	}

	@Test
	public void showsTheArticleWithItsProductsAndCommentsAndOpensAProduct() {
		open("800001");
		assertTrue(screen(), screen().contains("5 Ways to Wear a Wrap Dress"));
		scrollTo("A wrap dress works from the office to the beach.");
		scrollTo("Love the second look!");
		scrollTo("@Demo Shopper Thank you! The belt is in our store too.");
		open("800001");
		// The product bean in the view's tag gives the id whose title the product screen must then
		// show.
		String id = ((ProductBean) scrollTo("left_View").getTag()).productId;
		tap("left_View");
		assertEquals(ProductDetailsActivity.class, top().getClass());
		assertTrue(screen(), screen().contains(host.server.store().product(id).title));
	}

	@Test
	public void theMaskShowsOnlyOnceTheCommentBoxIsTapped() {
		open("800001");
		// The mask covers the screen only while the comment keyboard is up, so it is absent until
		// the box takes a tap.
		assertNull(screen(), view("mask_View"));
		tap("post_EditText");
		assertNotNull(screen(), view("mask_View"));
	}

	@Test
	public void anUnknownOrUnreachableArticleStopsTheSpinner() {
		// First an id the server does not know, then a stopped server: both must end with the
		// loading view gone rather than left spinning.
		open("899999");
		assertNull(screen(), view("loading_View"));
		host.server.stop();
		open("800001");
		assertNull(screen(), view("loading_View"));
	}

	@Test
	public void shareTheArticle() {
		open("800001");
		tap("share_ImageButton");
		// The share tap leaves the app, so the host records the outgoing intent in outside, and
		// the text to share sits in its EXTRA_INTENT.
		Intent send = host.outside.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("5 Ways to Wear a Wrap Dress\nhttp://m.store.example/trend/800001", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void likeAndUnlikeAfterLoggingIn() {
		open("800002");
		scrollTo("like_LinearLayout");
		tap("like_LinearLayout");
		assertEquals(ForceLoginActivity.class, top().getClass());
		login();
		open("800002");
		View like = scrollTo("like_LinearLayout");
		tap("like_LinearLayout");
		// likedBy holds user ids, and 500001 is the user that login signs in as.
		assertEquals(Collections.singletonList("500001"), data().advertorial("800002").likedBy);
		assertEquals("1", text(like, "like_TextView"));
		tap("like_LinearLayout");
		assertTrue(data().advertorial("800002").likedBy.isEmpty());
		assertEquals("0", text(like, "like_TextView"));
	}

	@Test
	public void followAndUnfollowTheAuthor() {
		login();
		open("800003");
		tap("follow_LinearLayout");
		assertTrue(data().follows(host.server.store(), host.server.store().user("500001"), "900002", "user"));
		assertEquals("Following", ((TextView) view("follow_TextView")).getText().toString());
		tap("follow_LinearLayout");
		assertFalse(data().follows(host.server.store(), host.server.store().user("500001"), "900002", "user"));
		assertEquals("Follow", ((TextView) view("follow_TextView")).getText().toString());
	}

	@Test
	public void replyToACommentThenCommentOnTheArticle() {
		login();
		open("800003");
		scrollTo("reply_Button");
		tap("reply_Button");
		// Replying sets the box's hint to @ and the commenter's name, and the post below then
		// targets that comment and user.
		String to = "@" + data().personName(host.server.store(), "900001", "user");
		assertEquals(to, ((EditText) view("post_EditText")).getHint().toString());
		type("post_EditText", "Which one is the quietest?");
		tap("post_Button");
		AdvertorialComment reply = lastComment();
		assertEquals("810003", reply.toCommentId);
		assertEquals("900001", reply.toUserId);
		scrollTo(to + " Which one is the quietest?");
		type("post_EditText", "Thanks for the list.");
		tap("post_Button");
		AdvertorialComment comment = lastComment();
		assertEquals("Thanks for the list.", comment.content);
		// Once the reply is posted, the box goes back to commenting on the article, with no
		// comment id and the author as the target.
		assertNull(comment.toCommentId);
		assertEquals("900002", comment.toUserId); // the author, not the earlier reply's target
	}

	@Test
	public void saveAndUnsaveAProductLoggedInOrAskToLogIn() {
		open("800001");
		scrollTo("save_RelativeLayout");
		tap("save_RelativeLayout");
		assertEquals(ForceLoginActivity.class, top().getClass());
		login();
		open("800001");
		View save = scrollTo("save_RelativeLayout");
		String id = ((ProductBean) save.getTag()).productId;
		List<String> wishlist = host.server.store().user("500001").wishlist;
		assertFalse(wishlist.contains(id));
		tap("save_RelativeLayout");
		assertTrue(wishlist.contains(id));
		// The button text flips between Saved and Save with each tap, in step with the wishlist.
		assertEquals("Saved", text(save, "save_TextView"));
		tap("save_RelativeLayout");
		assertFalse(wishlist.contains(id));
		assertEquals("Save", text(save, "save_TextView"));
	}
}
