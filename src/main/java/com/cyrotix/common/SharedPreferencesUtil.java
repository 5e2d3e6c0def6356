package com.cyrotix.common;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.cyrotix.android.AppAllBuy;

/**
 * Reads and writes Strings in the app's default SharedPreferences.
 */
public class SharedPreferencesUtil {

	private static SharedPreferences getPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(AppAllBuy.getResource());
	}

	/**
	 * The value stored under key, or null if there is none.
	 */
	public static String getString(String key) {
		return getPreferences().getString(key, null);
	}

	public static void put(String key, String value) {
		getPreferences().edit().putString(key, value).commit();
	}
}
