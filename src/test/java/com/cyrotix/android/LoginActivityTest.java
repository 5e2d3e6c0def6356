/*
 * Checks the login screen: a login that fills the profile, validation toasts shown in a fixed
 * order, the submit text color tracking both fields, a touch on the password field's right-hand
 * mark opening password recovery, and back returning to the launcher.
 */
package com.cyrotix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;

public class LoginActivityTest extends AccountTest {

	@Test
	public void logInLoadsTheProfileOverTheSession() {
		start(ForceLoginActivity.class);
		tap("login");
		type("username_EditText", DEMO);
		type("password_EditText", "secret123");
		tap("login_Button");
		// the name comes from get-user-info, which knows the user only by the session cookie
		assertEquals(account(DEMO).firstName, me().getFirstname());
		assertEquals(account(DEMO).id, me().getUserId());
	}

	@Test
	public void badInputIsRefusedWithItsMessage() {
		start(LoginActivity.class);
		// Each tap fixes the previous problem and expects the next message: empty email, malformed
		// email, empty password, then the server's wrong-password text.
		tap("login_Button");
		assertEquals(string(R.string.toast_email_null), toast());
		type("username_EditText", "demo@shop");
		tap("login_Button");
		assertEquals(string(R.string.enter_vaild_email_tip), toast());
		type("username_EditText", DEMO);
		tap("login_Button");
		assertEquals(string(R.string.toast_password_null), toast());
		type("password_EditText", "wrong");
		tap("login_Button");
		assertEquals("Incorrect password.", toast());
		assertFalse(me().isLogined());
		assertEquals(LoginActivity.class, top().getClass());
	}

	@Test
	public void submitTextTurnsWhiteWhenBothFieldsAreFilled() {
		start(LoginActivity.class);
		Button submit = (Button) view("login_Button");
		int grey = top().getResources().getColor(R.color.edittext_noselected);
		int white = top().getResources().getColor(R.color.white);
		type("username_EditText", DEMO);
		assertEquals(grey, submit.getCurrentTextColor());
		type("password_EditText", "x");
		assertEquals(white, submit.getCurrentTextColor());
		// Clearing the username must turn the text grey again, so the color follows both fields in
		// both directions.
		type("username_EditText", "");
		assertEquals(grey, submit.getCurrentTextColor());
	}

	@Test
	public void touchOnThePasswordMarkOpensForgotPassword() {
		start(LoginActivity.class);
		EditText password = (EditText) view("password_EditText");
		// getCompoundDrawables is ordered left, top, right, bottom, so index 2 is the mark drawn
		// at the right end.
		Drawable mark = password.getCompoundDrawables()[2];
		// A touch at x = 10 is far from the mark and must leave the screen as it is.
		touch(password, 10);
		assertEquals(LoginActivity.class, top().getClass());
		// Aims at the mark's centre: width minus right padding minus half the mark's width; with
		// width 300, padding 10 and a mark 40 wide, x = 270.
		touch(password, password.getWidth() - password.getPaddingRight() - mark.getIntrinsicWidth() / 2);
		assertEquals(ForgetPasswordActivity.class, top().getClass());
	}

	private void touch(EditText field, float x) {
		long now = SystemClock.uptimeMillis();
		float y = field.getHeight() / 2f;
		// A down and an up at the same time and place make one tap; settle then lets any activity
		// it starts come up.
		field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		host.settle();
	}

	@Test
	public void backReturnsToTheLauncher() {
		start(LauncherActivity.class);
		tap("login");
		tap("back_ImageButton");
		assertEquals(LauncherActivity.class, top().getClass());
		assertTrue(view("forcelogin_close").isShown());
	}
}
