/*
 * Opens the picture chooser from the profile editor's avatar three times. Camera and album each
 * close it and launch an outside intent with the expected action. Cancel closes it without
 * launching anything, which the unchanged outside count shows.
 */
package com.cyrotix.android;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.provider.MediaStore;

import org.junit.Test;

public class PictureSelectActivityTest extends AccountTest {

	@Test
	public void cameraAlbumOrCancelFromTheProfileEditor() {
		login();
		start(PersonalEditActivity.class);
		tap("portrait_RelativeLayout");
		assertEquals(PictureSelectActivity.class, top().getClass());
		tap("camera_Button");
		assertEquals(PersonalEditActivity.class, top().getClass());
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, lastOutside().getAction());
		tap("portrait_RelativeLayout");
		tap("album_Button");
		assertEquals(Intent.ACTION_PICK, lastOutside().getAction());
		int asked = host.outside.size();
		tap("portrait_RelativeLayout");
		tap("cancel_ImageButton");
		assertEquals(PersonalEditActivity.class, top().getClass());
		assertEquals(asked, host.outside.size());
	}

	/**
	 * Returns the newest intent the app handed outside.
	 */
	private Intent lastOutside() {
		return host.outside.get(host.outside.size() - 1);
	}
}
