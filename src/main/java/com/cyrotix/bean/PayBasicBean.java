package com.cyrotix.bean;

/**
 * Envelope of the pay host's replies: success tells whether the call worked; subclasses carry the
 * payload.
 */
public class PayBasicBean {

	private boolean success;

	public boolean isSuccess() {
		return success;
	}
}
