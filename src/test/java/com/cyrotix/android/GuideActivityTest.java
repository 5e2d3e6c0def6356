/*
 * Checks the guide a newly registered user lands on. Gender is picked on the guide and the
 * birthday through a separate date screen. Saving stores both on the server account and on the
 * local user before home opens, and a save missing either is refused in turn.
 */
package com.cyrotix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.DatePicker;

import org.junit.Test;

import java.util.Calendar;

public class GuideActivityTest extends AccountTest {

	/** As RegisterActivity leaves a new user on it: logged in, opened from the launcher. */
	private void openGuide() {
		start(LauncherActivity.class);
		tap("forcelogin_email");
		type("firstname_EditText", "Gil");
		type("lastname_EditText", "Hart");
		type("username_EditText", "gil@mail.example");
		type("password_EditText", "pw4gil");
		tap("register_Button");
		assertEquals(GuideActivity.class, top().getClass());
	}

	@Test
	public void genderAndBirthdayAreSavedToTheProfile() {
		openGuide();
		tap("female_Button");
		// Tapping male after female must leave only male selected; the gender saved for it is "0".
		tap("male_Button");
		assertTrue(view("male_Button").isSelected());
		assertFalse(view("female_Button").isSelected());
		tap("birthday_ImageButton");
		assertEquals(DateActivity.class, top().getClass());
		((DatePicker) view("date_DatePicker")).updateDate(1990, Calendar.MAY, 17);
		tap("ok_Button");
		assertEquals("May 17, 1990", ((android.widget.TextView) view("birthday_TextView")).getText().toString());
		tap("save_Button");
		assertEquals(MainActivity.class, top().getClass());
		Calendar day = Calendar.getInstance();
		// clear() zeroes every field, so the expected time is midnight of that day in the default
		// time zone, which is the value the chosen date must be saved as.
		day.clear();
		day.set(1990, Calendar.MAY, 17);
		assertEquals("0", account("gil@mail.example").gender);
		assertEquals(day.getTimeInMillis(), account("gil@mail.example").birthday);
		assertEquals("0", me().getGender());
		assertEquals(day.getTimeInMillis(), me().getBirthday());
	}

	@Test
	public void saveAsksForGenderThenBirthday() {
		openGuide();
		tap("save_Button");
		assertEquals(string(R.string.select_gender_tip), toast());
		tap("female_Button");
		tap("birthday_ImageButton");
		// Cancelling the date screen leaves the birthday unset, so the next save stops at the
		// birthday prompt and nothing reaches the account.
		tap("cancel_Button");
		tap("save_Button");
		assertEquals(string(R.string.select_birthday_tip), toast());
		assertEquals(GuideActivity.class, top().getClass());
		assertEquals(null, account("gil@mail.example").gender);
	}
}
