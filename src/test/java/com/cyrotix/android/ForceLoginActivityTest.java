/*
 * Covers the forced log-in screen's three exits: logging in through the log-in screen, signing up
 * through the guide, and closing it. In each case an empty back stack shows that the forced screen
 * closed along with the screens it opened.
 */
package com.cyrotix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import shopstub.Model;

public class ForceLoginActivityTest extends AccountTest {

	@Test
	public void logInClosesTheForcedLoginAndLinksTheGuestOrder() throws Exception {
		Model.Order order = new Model.Order();
		order.orderId = "EXP-1";
		order.userId = "guest:paypal";
		// The order is owned by a guest id until the log-in links it to the account.
		host.server.store().orders.add(order);
		// PaySucceedActivity passes the guest order's ids
		start(intent(ForceLoginActivity.class).putExtra("OrderId", "EXP-1").putExtra("PayerId", "PAYER-9"));
		tap("login");
		assertEquals(LoginActivity.class, top().getClass());
		type("username_EditText", DEMO);
		type("password_EditText", "secret123");
		tap("login_Button");
		assertNull(screen(), top());
		assertTrue(me().isLogined());
		assertEquals(account(DEMO).id, order.userId);
	}

	@Test
	public void signUpGoesThroughTheGuideAndClosesTheForcedLogin() {
		start(ForceLoginActivity.class);
		tap("forcelogin_email");
		type("firstname_EditText", "Bo");
		type("lastname_EditText", "Chen");
		type("username_EditText", "bo@mail.example");
		type("password_EditText", "pw4bo");
		tap("register_Button");
		assertEquals(GuideActivity.class, top().getClass());
		tap("skip_Button");
		assertNull(screen(), top());
		// Skipping the guide still leaves the new account saved in the store with the names typed.
		assertEquals("Chen", account("bo@mail.example").lastName);
	}

	@Test
	public void closeLeavesTheForcedLogin() {
		start(ForceLoginActivity.class);
		tap("forcelogin_close");
		assertNull(top());
	}
}
