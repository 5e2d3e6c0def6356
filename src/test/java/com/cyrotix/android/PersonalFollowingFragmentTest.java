/*
 * Checks the Following tab of the personal centre. It covers followed stores and people, toggling
 * a follow with a row's arrow, and opening a store from its row. Rows are looked up within page(),
 * the pager's current page, so views on the other pages are never matched.
 */
package com.cyrotix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

public class PersonalFollowingFragmentTest extends PersonalAppTest {

	@Test
	public void followedStoresAndPeopleAreListed() {
		openFromMenu("portrait_View", "following_View");
		// The store row's text shows its new-arrival count.
		assertEquals("7 New Arrival !", text(row(page(), "Northwind Fashion"), "following_pargraph"));
		// A followed entry shows the following drawable, and an unfollowed one shows follow.
		assertEquals(R.drawable.following, image(row(page(), "Mia (Style Editor)"), "following_arrow"));
	}

	@Test
	public void arrowUnfollowsAndFollowsAgain() {
		openFromMenu("portrait_View", "following_View");
		View store = row(page(), "Northwind Fashion");
		tap(store, "following_arrow");
		assertEquals(R.drawable.follow, image(store, "following_arrow"));
		// Provider "12" is this store's id on the server, the same id StoreActivity receives.
		assertFalse(demo().followedProviders.contains("12"));
		tap(store, "following_arrow");
		assertEquals(R.drawable.following, image(store, "following_arrow"));
		assertTrue(demo().followedProviders.contains("12"));
	}

	@Test
	public void rowOpensTheFollowedStore() {
		openFromMenu("portrait_View", "following_View");
		// pick clicks through the list's item listener, as a tap on the row would.
		pick(row(page(), "Northwind Fashion"));
		assertEquals(StoreActivity.class, top().getClass());
		assertEquals("12", top().getIntent().getStringExtra("Id"));
	}
}
