/*
 * Checks the password reset screen: a registered address gets a mail in the store's outbox, each
 * bad input gets its own toast, and back returns to log-in.
 */
package com.cyrotix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import shopstub.AccountApi;

public class ForgetPasswordActivityTest extends AccountTest {

	@Test
	public void resetMailIsSentToARegisteredEmail() {
		start(ForgetPasswordActivity.class);
		type("reset_EditText", DEMO);
		tap("reset_Button");
		assertEquals(string(R.string.reset_password_mail_sent), toast());
		assertEquals(DEMO, AccountApi.outbox(host.server.store()).get(0).get("to"));
	}

	@Test
	public void emptyInvalidAndUnknownEmailsSendNoMail() {
		start(ForgetPasswordActivity.class);
		// The field is left empty, then given a non-address, then an unknown address; each tap
		// stops at its own check, and the outbox stays empty.
		tap("reset_Button");
		assertEquals(string(R.string.enter_email_tip), toast());
		type("reset_EditText", "nobody");
		tap("reset_Button");
		assertEquals(string(R.string.enter_vaild_email_tip), toast());
		type("reset_EditText", "nobody@mail.example");
		tap("reset_Button");
		assertEquals(string(R.string.the_email_not_registered), toast());
		assertTrue(AccountApi.outbox(host.server.store()).isEmpty());
	}

	@Test
	public void backReturnsToTheLogin() {
		start(LoginActivity.class);
		// Started over the log-in screen so that back has somewhere to return to.
		host.start(ForgetPasswordActivity.class, null);
		tap("back_ImageButton");
		assertEquals(LoginActivity.class, top().getClass());
	}
}
