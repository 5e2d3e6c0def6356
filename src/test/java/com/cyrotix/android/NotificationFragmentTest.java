/*
 * Tests the notification list opened from the personal menu. contents() reads each
 * content_TextView line of the rendered screen in order, and notice() fetches the same record from
 * the server's area data, so a test can check what a tap or a delete wrote back. The arrow
 * drawable shows read state: enter for unread and ic_arrow_bg for read. In edit mode rows are
 * selected instead of opened, and deleting records the current user in each selected notice's
 * deletedBy.
 */
package com.cyrotix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.cyrotix.util.UIUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import shopstub.AreaData;
import shopstub.AreaModel.Notice;

@Config(qualifiers = "h1000dp")
public class NotificationFragmentTest extends PersonalAppTest {

	private static final String FLASH = "New lightning deals every day.";
	private static final String SALE = "Summer Sale: up to 40% off.";

	/**
	 * Keeps the on-screen order, so an equality check on this list also checks sorting.
	 */
	private List<String> contents() {
		List<String> out = new ArrayList<>();
		for (String line : screen().split("\n")) {
			if (line.startsWith("content_TextView: ")) {
				out.add(line.substring("content_TextView: ".length()));
			}
		}
		return out;
	}

	private Notice notice(String id) {
		return AreaData.of(host.server.store()).notice(id);
	}

	@Test
	public void unexpiredNoticesAreListedNewestFirstWithReadOnesMarked() {
		openFromMenu("notification_View");
		// The expected list runs newest first.
		assertEquals(List.of("Your order SO300002 has shipped.", SALE, "Read: 5 Ways to Wear a Wrap Dress",
				"A US $5 coupon was added to your account.", FLASH), contents());
		assertEquals(R.drawable.enter, image(row(FLASH), "arrow_ImageView"));
		assertEquals(R.drawable.ic_arrow_bg, image(row("A US $5 coupon was added to your account."), "arrow_ImageView"));
	}

	@Test
	public void pushRouteOpensTheNotificationScreen() throws Exception {
		login();
		Intent intent = new Intent();
		intent.setClass(RuntimeEnvironment.getApplication(), UIUtil.goActivity(intent, "/Notification/", new HashMap<String, String>(), false));
		start(intent);
		assertEquals(NotificationActivity.class, top().getClass());
		assertTrue(screen(), contents().contains(FLASH));
	}

	@Test
	public void openingANoticeMarksItRead() {
		openFromMenu("notification_View");
		// Tapping the flash notice opens its target screen and records the demo user as a reader
		// of notice 600004.
		tap(FLASH);
		assertEquals(LightningDealActivity.class, top().getClass());
		assertTrue(notice("600004").readBy.containsKey(demo().id));
		// After going back, the row shows the read arrow, so the list picked up the new read
		// state.
		host.back();
		assertEquals(R.drawable.ic_arrow_bg, image(row(FLASH), "arrow_ImageView"));
	}

	@Test
	public void selectedNoticesAreDeleted() {
		openFromMenu("notification_View");
		tap("edit_Button");
		// In edit mode these taps select rows; they do not open them.
		tap(SALE);
		tap(FLASH);
		assertEquals(R.drawable.btn_check_sel, image(row(FLASH), "select_ImageView"));
		tap("delete_Button");
		assertEquals(List.of("Your order SO300002 has shipped.", "Read: 5 Ways to Wear a Wrap Dress",
				"A US $5 coupon was added to your account."), contents());
		assertTrue(notice("600002").deletedBy.contains(demo().id));
		assertTrue(notice("600004").deletedBy.contains(demo().id));
		// Notice 600001 was not selected and keeps no deletion mark, so delete touches only the
		// selected rows.
		assertFalse(notice("600001").deletedBy.contains(demo().id));
		tap("done_Button");
		// Done leaves edit mode, and the delete button goes away with it.
		assertNull(view("delete_Button"));
	}
}
