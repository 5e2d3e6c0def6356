/*
 * Thin wrapper around one Gson instance made per GsonUtil object, passing JSON-to-object and
 * object-to-JSON conversion straight through to it.
 */
package com.cyrotix.util;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * Gson is threadsafe
 */

public class GsonUtil {

	private final Gson mGson;

	public GsonUtil() {
		mGson = new Gson();
	}

	/**
	 * Malformed JSON reaches the caller as JsonSyntaxException.
	 */
	public <T> T fromJson(final String json, final Class<T> classOfT) throws JsonSyntaxException {
		return mGson.fromJson(json, classOfT);
	}

	public String toJson(final Object json) {
		return mGson.toJson(json);
	}
}
