/*
 * Covers the sign-up page: a full sign-up, the validation toasts in the order the form checks its
 * fields, the terms link, the submit button's text colour, and going back to the launcher.
 */
package com.cyrotix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.Button;
import android.widget.TextView;

import com.cyrotix.util.MD5;

import org.junit.Test;

public class RegisterActivityTest extends AccountTest {

	@Test
	public void signUpStoresTheAccountWithTheHashedPasswordAndLogsIn() throws Exception {
		// The Launcher extra is set, and after a sign-up the app moves on to GuideActivity.
		start(intent(RegisterActivity.class).putExtra("Launcher", true));
		fill("Cy", "Park", "cy@mail.example", "pw4cy");
		tap("register_Button");
		assertEquals(GuideActivity.class, top().getClass());
		// Both sides are lowercased, so the stored hash matches whatever hex case MD5.getMD5 uses.
		assertEquals(MD5.getMD5("pw4cy").toLowerCase(), account("cy@mail.example").passwordMd5.toLowerCase());
		assertTrue(me().isLogined());
		assertEquals(account("cy@mail.example").id, me().getUserId());
	}

	@Test
	public void missingFieldsAndATakenEmailAreRefused() {
		start(RegisterActivity.class);
		// Each tap reports the first empty field. The order is email, password, first name, last
		// name, and each field is then filled so the next check is reached.
		tap("register_Button");
		assertEquals(string(R.string.toast_email_null), toast());
		type("username_EditText", DEMO);
		tap("register_Button");
		assertEquals(string(R.string.toast_password_null), toast());
		type("password_EditText", "pw");
		tap("register_Button");
		assertEquals(string(R.string.toast_first_name_null), toast());
		type("firstname_EditText", "Dee");
		tap("register_Button");
		assertEquals(string(R.string.toast_last_name_null), toast());
		type("lastname_EditText", "Moe");
		tap("register_Button");
		// DEMO is already an account, so a complete form is still refused, the page stays and no
		// one is logged in.
		assertEquals("This email is already registered.", toast());
		assertEquals(RegisterActivity.class, top().getClass());
		assertFalse(me().isLogined());
	}

	@Test
	public void policyLinkOpensTheTermsPage() {
		start(RegisterActivity.class);
		TextView policy = (TextView) view("policy_TextView");
		Spanned text = (Spanned) policy.getText();
		// The link is reached by calling onClick on the first ClickableSpan in the text. settle()
		// then lets the activity launch run.
		text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(policy);
		host.settle();
		assertEquals(WebViewActivity.class, top().getClass());
		assertEquals("http://m.store.example/terms-of-use", top().getIntent().getStringExtra("Url"));
	}

	@Test
	public void submitTextTurnsWhiteOnlyWhenAllFourFieldsAreFilled() {
		start(RegisterActivity.class);
		Button submit = (Button) view("register_Button");
		int grey = top().getResources().getColor(R.color.edittext_noselected);
		// Three fields are filled and the password is left empty, so the text stays grey.
		fill("Eve", "Fox", "eve@mail.example", "");
		assertEquals(grey, submit.getCurrentTextColor());
		type("password_EditText", "pw");
		assertEquals(top().getResources().getColor(R.color.white), submit.getCurrentTextColor());
	}

	@Test
	public void backReturnsToTheLauncher() {
		start(LauncherActivity.class);
		tap("forcelogin_email");
		tap("back_ImageButton");
		assertEquals(LauncherActivity.class, top().getClass());
	}

	/**
	 * Types the four fields in a fixed order. An empty string leaves that field blank.
	 */
	private void fill(String first, String last, String email, String password) {
		type("firstname_EditText", first);
		type("lastname_EditText", last);
		type("username_EditText", email);
		type("password_EditText", password);
	}
}
