package com.cyrotix.common;

import com.cyrotix.android.AppAllBuy;

/**
 * Reports screen views to Google Analytics. Stand-in: the analytics library isn't available
 * here, so nothing is sent.
 */
public class GoogleAnalyticsCore {

	public void setupAppview(AppAllBuy app, Class<?> screen) {
		setupAppview(app, screen.getSimpleName());
	}

	public void setupAppview(AppAllBuy app, String screen) {
	}
}
