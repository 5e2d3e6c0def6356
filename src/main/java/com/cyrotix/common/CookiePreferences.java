package com.cyrotix.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.google.gson.Gson;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the cookies servers set, on disk, and gives back the Cookie header for a request.
 */
public class CookiePreferences {

	private final SharedPreferences mPreferences;

	private final Gson mGson = new Gson();

	public CookiePreferences(Context context) {
		mPreferences = context.getSharedPreferences("cookies", Context.MODE_PRIVATE);
	}

	/**
	 * Stores the cookie under its name, replacing an earlier one of that name.
	 */
	public synchronized void addCookie(Cookie cookie) {
		if (cookie.getName() == null || cookie.getName().length() == 0) {
			return;
		}
		mPreferences.edit().putString(cookie.getName(), mGson.toJson(cookie)).commit();
	}

	/**
	 * The headers that carry the cookies for url: a new map, which the caller may add to.
	 */
	public synchronized Map<String, String> getCookies(String url) {
		Map<String, String> headers = new HashMap<String, String>();
		Uri uri = Uri.parse(url);
		Date now = new Date();
		StringBuilder value = new StringBuilder();
		for (Object json : mPreferences.getAll().values()) {
			Cookie cookie = mGson.fromJson((String) json, Cookie.class);
			if (cookie.matches(uri.getHost(), uri.getPath(), now)) {
				if (value.length() > 0) {
					value.append("; ");
				}
				value.append(cookie.getName()).append('=').append(cookie.getValue());
			}
		}
		if (value.length() > 0) {
			headers.put("Cookie", value.toString());
		}
		return headers;
	}

	public synchronized void clear() {
		mPreferences.edit().clear().commit();
	}
}
