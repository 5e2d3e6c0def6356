/*
 * Exercises the profile editor: the demo profile loaded into the form, an avatar from the album or
 * the camera, saving name, gender and birthday, refusing empty names, and logging out. The avatar
 * tests act as the outside apps. answerOutside writes a generated PNG to the EXTRA_OUTPUT Uri of
 * the last outside intent, returns RESULT_OK, then settles until the upload dialog is gone. Each
 * result is checked on the server account and, where me() is used, in the app's own user.
 */
package com.cyrotix.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.DatePicker;
import android.widget.TextView;

import com.cyrotix.common.CookieManager;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import javax.imageio.ImageIO;

import shopstub.Model;

// the new avatar is shown from its file, which only the native graphics can decode
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonalEditActivityTest extends AccountTest {

	@Test
	public void profileIsLoadedIntoTheForm() {
		login();
		start(PersonalEditActivity.class);
		assertEquals("Demo", text("firstname_EditText"));
		assertEquals("Shopper", text("lastname_EditText"));
		// Gender shows as the selected state of one of two buttons, and the demo profile is
		// female.
		assertTrue(view("female_Button").isSelected());
		// The birthday is shown as abbreviated month, day and year.
		assertEquals("May 14, 1990", text("birthday_TextView"));
	}

	@Test
	public void albumPictureIsUploadedAsTheAvatar() throws Exception {
		login();
		start(PersonalEditActivity.class);
		tap("portrait_RelativeLayout");
		tap("album_Button");
		// the gallery crops the picked picture into the file the app names
		byte[] picture = picture(30, 20);
		// answerOutside uses the last outside intent, so it must directly follow the album tap.
		answerOutside(PersonalEditActivity.REQUEST_CODE_GETIMAGE_BYSDCARD, picture);
		Model.User demo = account(DEMO);
		// The server must hold exactly the bytes written, under the avatar's upload id.
		assertArrayEquals(picture, host.server.store().uploads.get(demo.avatar.id).bytes);
		// A width of 30 matches the generated picture, 30 by 20.
		assertEquals(30, (int) demo.avatar.width);
		// The app's user takes the new avatar URL from the server.
		assertEquals(demo.avatar.url, me().getAvatarUrl());
	}

	@Test
	public void cameraPhotoIsCroppedThenUploaded() throws Exception {
		login();
		start(PersonalEditActivity.class);
		tap("portrait_RelativeLayout");
		tap("camera_Button");
		// The capture intent is kept so its output Uri can be compared with the crop's input.
		Intent capture = host.outside.get(host.outside.size() - 1);
		// The camera returns no data, only the file it was told to write, and the app must then
		// launch the crop.
		shadowOf(top()).callOnActivityResult(PersonalEditActivity.REQUEST_CODE_GETIMAGE_BYCAMERA, Activity.RESULT_OK, null);
		host.settle();
		Intent crop = host.outside.get(host.outside.size() - 1);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop must read the same file the camera wrote.
		assertEquals(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.getData());
		byte[] picture = picture(40, 40);
		answerOutside(PersonalEditActivity.REQUEST_CODE_GETIMAGE_BYCROP, picture);
		assertArrayEquals(picture, host.server.store().uploads.get(account(DEMO).avatar.id).bytes);
	}

	@Test
	public void nameGenderAndBirthdayAreSaved() {
		login();
		start(PersonalEditActivity.class);
		type("firstname_EditText", "Dora");
		type("lastname_EditText", "Smith");
		tap("male_Button");
		assertFalse(view("female_Button").isSelected());
		tap("birthday_ImageButton");
		((DatePicker) view("date_DatePicker")).updateDate(1985, Calendar.JANUARY, 2);
		tap("ok_Button");
		assertEquals("Jan 2, 1985", text("birthday_TextView"));
		tap("save_Button");
		// Saving finishes the editor, so no activity is left on top.
		assertNull(top());
		Model.User demo = account(DEMO);
		// After tapping male_Button, the server stores gender 0.
		assertEquals("Dora Smith 0", demo.firstName + " " + demo.lastName + " " + demo.gender);
		// The app's birthday must equal the server's value in whatever form both keep.
		assertEquals(me().getBirthday(), demo.birthday);
		assertEquals("Dora", me().getFirstname());
	}

	@Test
	public void emptyNamesAreRefusedEachWithItsMessage() {
		login();
		start(PersonalEditActivity.class);
		type("lastname_EditText", "");
		// The last name is checked first, with the first name still filled.
		tap("save_Button");
		assertEquals(string(R.string.toast_last_name_null), toast());
		// A single space counts as empty, so the first-name check trims its input.
		type("firstname_EditText", " ");
		tap("save_Button");
		assertEquals(string(R.string.toast_first_name_null), toast());
		// Neither refused save reached the server, so the last name is unchanged.
		assertEquals("Shopper", account(DEMO).lastName);
	}

	@Test
	public void logOutForgetsTheUserAndTheSession() {
		login();
		start(MainActivity.class);
		tap("menu_ImageButton");
		tap("portrait_View");
		tap("edit_ImageButton");
		tap("logout_Button");
		assertFalse(me().isLogined());
		assertEquals(MainActivity.class, top().getClass());
		tap("menu_ImageButton");
		assertTrue(screen(), screen().contains("login_Button: Log In / Sign Up"));
		// the app's session now (a new one, from the logout's reply) is nobody's
		String cookie = CookieManager.getInstance(AppAllBuy.getResource())
				.getCookies("http://api.shop.example/user/get-user-info").get("Cookie");
		assertNull(host.server.store().sessions.get(cookie.replace("sid=", "")).userId);
	}

	private String text(String name) {
		return ((TextView) view(name)).getText().toString();
	}

	/**
	 * Encodes a black RGB image of the given size as PNG. These bytes are what the upload must
	 * reproduce.
	 */
	private static byte[] picture(int width, int height) throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", png);
		return png.toByteArray();
	}

	/** Writes the picture where the last outside screen was asked to put it and hands back RESULT_OK. */
	private void answerOutside(int requestCode, byte[] picture) throws Exception {
		Intent asked = host.outside.get(host.outside.size() - 1);
		Uri out = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The Uri's path is written as a plain file, so the app must have given a file Uri.
		Files.write(new File(out.getPath()).toPath(), picture);
		shadowOf(top()).callOnActivityResult(requestCode, Activity.RESULT_OK, new Intent());
		// the upload runs on a background thread behind the "setting" dialog
		long deadline = System.currentTimeMillis() + 10000;
		do {
			host.settle();
		} while (host.root() != top().getWindow().getDecorView() && System.currentTimeMillis() < deadline);
	}
}
