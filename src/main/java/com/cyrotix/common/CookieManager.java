/*
 * Parses Set-Cookie response headers into Cookie objects and stores them through
 * CookiePreferences, then returns the stored cookies for a URL as a header map. One shared
 * instance exists per process. GsonRequest calls saveCookies on every response and getCookies when
 * it builds request headers.
 */
package com.cyrotix.common;

import android.content.Context;

import java.util.Date;
import java.util.Map;

import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;

/**
 * 保存返回的cookie
 * 
 */
public class CookieManager {

	private CookiePreferences mPreferences;

	private static CookieManager mInstance;

	private CookieManager(Context applicationContext) {

		mPreferences = new CookiePreferences(applicationContext);
	}

	/**
	 * The method is synchronized, so only one instance is ever created; later calls ignore the
	 * context they are given.
	 */
	public synchronized static CookieManager getInstance(Context applicationContext) {

		if (mInstance == null) {

			mInstance = new CookieManager(applicationContext);

		}

		return mInstance;

	}

	public void saveCookies(Map<String, String> headers) throws DateParseException {

		if (headers == null || headers.isEmpty()) {

			return;

		}
		
		String cookie = headers.get("Set-Cookie");
		
		if (cookie != null) {

			String[] cookievalues = cookie.split("\\* \\*");

			for (int j = 0; j < cookievalues.length; j++) {

				Cookie bean = new Cookie();

				String[] cookie_pairs = cookievalues[j].split(";");

				for (int k = 0; k < cookie_pairs.length; k++) {

					// This splits on the first "=" only, so the value keeps any later "=".
					// For example, "a=b=c" stores "b=c".
					String[] pair = cookie_pairs[k].split("=", 2);

					String key = pair[0].trim();

					String value;

					if (pair.length > 1) {

						value = pair[1].trim();

					} else {

						value = "";

					}

					// An unparseable expiry date throws DateParseException out of saveCookies, and
					// cookies from earlier segments stay stored.
					if ("expires".equalsIgnoreCase(key)) {
						Date parseDate = DateUtils.parseDate(value);
						bean.setExpiryDate(parseDate);
					} else if ("domain".equalsIgnoreCase(key)) {

						bean.setDomain(value);

					} else if ("path".equalsIgnoreCase(key)) {

						bean.setPath(value);

					} else if (k == 0) {

						// The first pair of the cookie sets the name and value. Other attributes,
						// such as HttpOnly or Secure, are ignored.
						bean.setName(key);

						bean.setValue(value);

					}

				}

				// A cookie is added even when no name was set, which happens when its first pair
				// is an attribute.
				mPreferences.addCookie(bean);

			}

		}

	}

	public Map<String, String> getCookies(String url) {

		return mPreferences.getCookies(url);

	}

	public void clearCookies() {

		mPreferences.clear();

	}

}
