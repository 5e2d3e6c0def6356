/*
 * Adds a read-only ppUrl and token to BasicMessage; neither has a setter.
 */
package com.cyrotix.bean;

public class PaypalExpressBean extends BasicMessage{

	private String ppUrl;
	private String token;
	
	public String getPpUrl() {
		return ppUrl;
	}
	public String getToken() {
		return token;
	}

	
}
