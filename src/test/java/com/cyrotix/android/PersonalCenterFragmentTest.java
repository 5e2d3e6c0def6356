/*
 * Opens the personal centre from the home menu and checks its header, its three tabs and its edit
 * button. The expected header counts come from the server store: wishlist size, followed
 * providers, and advertorials whose likedBy holds the demo user's id. A slowed count request
 * checks that leaving before the answer arrives keeps the app running.
 */
package com.cyrotix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;

import shopstub.AreaData;
import shopstub.AreaModel;

public class PersonalCenterFragmentTest extends PersonalAppTest {

	@Test
	public void headerShowsMyNameAndCounts() {
		openFromMenu("portrait_View");
		// Counts the advertorials the demo user liked, which is the number the Like tab must show.
		int liked = 0;
		for (AreaModel.Advertorial a : AreaData.of(host.server.store()).advertorials) {
			liked += a.likedBy.contains(demo().id) ? 1 : 0;
		}
		assertEquals("Demo Shopper", text("name_TextView"));
		// Each count sits on the line above its label, so a wishlist of 2 reads "2\nSave".
		assertEquals(demo().wishlist.size() + "\nSave", text("save_TextView"));
		assertEquals(liked + "\nLike", text("like_TextView"));
		assertEquals(demo().followedProviders.size() + "\nFollowing", text("following_TextView"));
	}

	@Test
	public void tabsSwitchThePages() {
		openFromMenu("portrait_View");
		ViewPager pager = (ViewPager) view("pager");
		tap("like_View");
		// The tabs map to pager items in order: Save 0, Like 1, Following 2. Only the active tab's
		// bottom bar is VISIBLE.
		assertEquals(1, pager.getCurrentItem());
		assertEquals(View.VISIBLE, view("likeBottom_View").getVisibility());
		// Inactive bars are INVISIBLE, not GONE, and are read by resource id.
		assertEquals(View.INVISIBLE, top().findViewById(R.id.saveBottom_View).getVisibility());
		tap("following_View");
		assertEquals(2, pager.getCurrentItem());
		tap("save_View");
		assertEquals(0, pager.getCurrentItem());
		assertEquals(View.INVISIBLE, top().findViewById(R.id.followingBottom_View).getVisibility());
	}

	@Test
	public void leavingBeforeTheCountsArriveLeavesTheAppRunning() {
		// After going back, the content frame must hold MainContentFragment2 again even though the
		// count answer arrives later.
		assertTrue(openAndLeaveAtOnce("portrait_View", "/promotion/count-like-advertorial") instanceof MainContentFragment2);
	}

	@Test
	public void editButtonOpensTheProfileEditor() {
		openFromMenu("portrait_View");
		tap("edit_ImageButton");
		assertEquals(PersonalEditActivity.class, top().getClass());
	}
}
