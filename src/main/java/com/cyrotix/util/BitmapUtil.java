package com.cyrotix.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cyrotix.android.AppAllBuy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches images from the network.
 */
public class BitmapUtil {

	private static final int TIMEOUT = 15000;

	/**
	 * Downloads the image at url (through the app's shop.server setting) into file and returns it decoded. Returns null if the download
	 * fails; a partly written file is then deleted.
	 */
	public Bitmap getNetBitmap(String url, File file) {
		HttpURLConnection connection = null;
		InputStream in = null;
		OutputStream out = null;
		boolean saved = false;
		try {
			connection = (HttpURLConnection) new URL(AppAllBuy.toServer(url)).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				in = connection.getInputStream();
				out = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
				saved = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(in);
			close(out);
			if (connection != null) {
				connection.disconnect();
			}
		}
		if (!saved) {
			file.delete();
			return null;
		}
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	private void close(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
