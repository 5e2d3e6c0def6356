package com.cyrotix.bean;

/**
 * Reply of the PayPal checkout start: the token put into the pay method's checkout url.
 */
public class PaypalTokenBean extends PayBasicBean {

	private String object;

	public String getObject() {
		return object;
	}
}
