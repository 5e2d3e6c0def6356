/*
 * Reads the pixel size of the default display of an activity's window. Each method uses
 * Display.getSize on API 13 and later, and falls back to the older getWidth or getHeight call
 * below that.
 */
package com.cyrotix.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.View;

public class StaticUtil {
	public static View commonView;

	@SuppressLint("NewApi")
	public static int getScreenWidth(Activity context) {

		Display display = context.getWindowManager().getDefaultDisplay();

		int width;
		// getSize fills a Point and exists only from API 13, so this version check guards the call
		// the lint suppression allows.
		if (Build.VERSION.SDK_INT >= 13) {
			Point size = new Point();
			display.getSize(size);
			width = size.x;
		} else {
			// Path for devices below API 13, which lack getSize.
			width = display.getWidth();
		}

		return width;
	}

	@SuppressLint("NewApi")
	public static int getScreenHeight(Activity context) {

		Display display = context.getWindowManager().getDefaultDisplay();

		int height;
		if (Build.VERSION.SDK_INT >= 13) {
			Point size = new Point();
			display.getSize(size);
			height = size.y;
		} else {
			height = display.getHeight();
		}

		return height;
	}
}
