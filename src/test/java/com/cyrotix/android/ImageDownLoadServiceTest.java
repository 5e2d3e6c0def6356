/*
 * Runs the advertising image download service once under Robolectric and then inspects its cache
 * folder. The folder must end up holding exactly one file, named by the URL's hashCode, whose
 * bytes equal what the server address from AppAllBuy.toServer serves.
 */
package com.cyrotix.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

public class ImageDownLoadServiceTest extends AppTest {

	@Test
	public void savesTheAdvertisingPictureInPlaceOfTheOldOne() throws Exception {
		String url = "https://img.shop.example/ad/1_240x240.png";
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ad-cache");
		dir.mkdirs();
		File old = new File(dir, "old");
		// The one-byte "old" file plays a previously cached picture, so the final count of 1 shows
		// it was replaced rather than kept beside the new one.
		Files.write(old.toPath(), new byte[] { 1 });
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageDownLoadService.class).putExtra("Url", url);
		Robolectric.buildIntentService(ImageDownLoadService.class, intent).create().handleIntent();
		File saved = new File(dir, String.valueOf(url.hashCode()));
		byte[] expected;
		// The expected bytes are read straight from the mapped server address, so no fixed picture
		// is built into the test.
		try (InputStream in = new URL(AppAllBuy.toServer(url)).openStream()) {
			expected = in.readAllBytes();
		}
		assertArrayEquals(expected, Files.readAllBytes(saved.toPath()));
		assertEquals(1, dir.listFiles().length);
	}
}
