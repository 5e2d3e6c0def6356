/*
 * Resolves paths under the external storage root, creating any missing directories, and with a
 * file name also creating an empty file.
 */
package com.cyrotix.common;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class FileUtil {

	public final static String TEMP_PATH = "/allbuy/temp/";
	public final static String PTCTRUE_PATH = "/allbuy/.picture/";

	public static File with(String relativePath) {
		String packPath = Environment.getExternalStorageDirectory().getPath();
		File file = new File(packPath + relativePath);
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}

	/**
	 * The directory is always created first, even when fileName is absolute and bypasses it. For
	 * example, with(TEMP_PATH, "a.jpg") gives <external>/allbuy/temp/a.jpg.
	 */
	public static File with(String relativePath, String fileName)
			throws IOException {
		
		File dir = with(relativePath);
		
		// fileName is resolved under relativePath unless it is already a full path.
		File file = new File(fileName).isAbsolute() ? new File(fileName) : new File(dir, fileName);
		
		if (!file.exists()) {
			file.createNewFile();
		}
		
		return file;
	}
	
	
}
