/*
 * Returns the default display's height in pixels through the deprecated Display.getHeight, hence
 * the suppressed warning.
 */
package com.cyrotix.view;

import android.content.Context;
import android.view.WindowManager;

@SuppressWarnings("deprecation")
public class FadeScrollUtils {
	
	public static int getDisplayHeight(Context context){
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int displayHeight = wm.getDefaultDisplay().getHeight();
		return displayHeight;
	}
	

}
