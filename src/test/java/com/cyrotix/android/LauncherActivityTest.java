/*
 * Drives the launcher through each way forward: skipping login, logging in, signing up through the
 * guide, being logged in already, and following a deep link. Each test checks which activity ends
 * on top. Tests edit the stub server's store before start() to change what the start chain
 * receives.
 */
package com.cyrotix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;

import shopstub.AreaData;

public class LauncherActivityTest extends AccountTest {

	@Test
	public void skipLoginRunsTheStartChainToTheHomeScreen() {
		start(LauncherActivity.class);
		tap("forcelogin_close");
		assertEquals(MainActivity.class, top().getClass());
		assertTrue(screen(), screen().contains("Lightning Deal"));
	}

	@Test
	public void anEmptyAdvertisingListStillEndsTheStartChain() {
		// Clearing the advertising list before start() makes the chain receive zero ads, and it
		// must still reach the home screen.
		AreaData.of(host.server.store()).advertisings.clear();
		start(LauncherActivity.class);
		tap("forcelogin_close");
		assertEquals(MainActivity.class, top().getClass());
	}

	@Test
	public void loggedInUserGoesStraightToTheHomeScreen() {
		// Logging in before start() means the launcher is expected to pass straight to
		// MainActivity without showing any login choice.
		login();
		start(LauncherActivity.class);
		assertEquals(MainActivity.class, top().getClass());
		assertTrue(screen(), screen().contains("Lightning Deal"));
	}

	@Test
	public void logInFromTheLauncherOpensTheHomeScreen() {
		start(LauncherActivity.class);
		tap("login");
		assertEquals(LoginActivity.class, top().getClass());
		type("username_EditText", DEMO);
		type("password_EditText", "secret123");
		tap("login_Button");
		assertTrue(me().isLogined());
		assertEquals(MainActivity.class, top().getClass());
	}

	@Test
	public void signUpFromTheLauncherGoesThroughTheGuideToTheHomeScreen() {
		start(LauncherActivity.class);
		tap("forcelogin_email");
		assertEquals(RegisterActivity.class, top().getClass());
		type("firstname_EditText", "Ann");
		type("lastname_EditText", "Lee");
		type("username_EditText", "ann@mail.example");
		type("password_EditText", "pw4ann");
		tap("register_Button");
		assertEquals(GuideActivity.class, top().getClass());
		tap("skip_Button");
		assertEquals(MainActivity.class, top().getClass());
		// The sign-up form's first name is read back from the server's account record, not from
		// the screen.
		assertEquals("Ann", account("ann@mail.example").firstName);
	}

	@Test
	public void deepLinkOpensItsPageAfterTheStartChain() throws Exception {
		// Everything after the scheme is a JSON object whose logicPage "/Cart/" picks the page,
		// here expected to be the shopping cart after the chain ends.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("allbuy://{\"allbuyaction\":{\"logicPage\":\"/Cart/\"}}"));
		link.setClass(AppAllBuy.getResource(), LauncherActivity.class);
		start(link);
		assertEquals(ShoppingCartActivity.class, top().getClass());
	}

	@Test
	public void backLeavesTheLauncherAndStopsTheChainStartedBefore() {
		Activity launcher = start(LauncherActivity.class);
		// The click goes to the view itself and back follows immediately, giving the order the
		// comment below describes; afterwards no activity may be on top.
		view("forcelogin_close").performClick();
		host.back();
		// the chain's answers arrive after the back: they open nothing
		assertTrue(launcher.isDestroyed());
		assertNull(top());
	}
}
