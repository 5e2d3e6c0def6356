/*
 * Tests the home activity: the feed with its sliding left menu, the order in which back closes the
 * menu, then returns from another fragment to the feed, then leaves, and the update prompt driven
 * by the store's latestVersion and minVersion.
 */
package com.cyrotix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;

public class MainActivityTest extends HomeBase {

	@Test
	public void homeShowsTheFeedAndTheMenuButtonOpensTheLeftMenu() {
		MainActivity main = openHome();
		assertTrue(screen(), screen().contains("Lightning Deal"));
		assertNull(view("login_Button"));
		tap("menu_ImageButton");
		assertTrue(main.getSlidingMenu().isMenuShowing());
		assertTrue(screen(), screen().contains("login_Button: Log In / Sign Up"));
	}

	@Test
	public void backClosesTheMenuThenReturnsHomeThenLeaves() {
		MainActivity main = openHome();
		tap("menu_ImageButton");
		host.back();
		assertFalse(main.getSlidingMenu().isMenuShowing());
		tap("menu_ImageButton");
		tap("newArrival_View");
		assertTrue(content() instanceof NewArrivalFragment);
		host.back();
		assertTrue(content() instanceof MainContentFragment2);
		assertTrue(screen(), screen().contains("Lightning Deal"));
		host.back();
		assertTrue(main.isFinishing() || main.isDestroyed());
	}

	@Test
	public void updatePromptCanBeDeclined() {
		// Only latestVersion is raised, so the prompt is optional; declining must close it without
		// sending anything out of the app.
		host.server.store().latestVersion = "9.0";
		openHome();
		assertTrue(screen(), screen().contains("(dialog)"));
		tap("negative_Button");
		assertFalse(screen(), screen().contains("(dialog)"));
		assertTrue(host.outside.isEmpty());
	}

	@Test
	public void forcedUpdateOpensTheStoreAndKeepsThePrompt() {
		host.server.store().latestVersion = "9.0";
		// Raising minVersion as well makes the update forced: no negative button, back does not
		// close the prompt, and the positive button opens the store page for this package.
		host.server.store().minVersion = "9.0";
		openHome();
		assertNull(screen(), view("negative_Button"));
		host.back();
		tap("positive_Button");
		assertEquals("market://details?id=" + top().getPackageName(), host.outside.get(0).getDataString());
		assertTrue(screen(), screen().contains("(dialog)"));
	}

	@Test
	public void pushedUpdateOpensTheStore() throws Exception {
		Intent intent = intent(MainActivity.class);
		// The target class comes from UIUtil.goActivity for the "/Update/" logic page rather than
		// being named here; starting it must send a view intent to the store page.
		intent.setClass(AppAllBuy.getResource(), com.cyrotix.util.UIUtil.goActivity(intent, "/Update/", null, false));
		start(intent);
		assertEquals(Intent.ACTION_VIEW, host.outside.get(0).getAction());
		assertEquals("market://details?id=" + top().getPackageName(), host.outside.get(0).getDataString());
	}
}
