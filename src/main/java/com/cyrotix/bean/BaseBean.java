/*
 * Base class whose toJson serializes the subclass's fields with a fresh Gson instance on each
 * call.
 */
package com.cyrotix.bean;

import com.google.gson.Gson;

public abstract class BaseBean {
	public String toJson() {
		return new Gson().toJson(this);
	}
}
