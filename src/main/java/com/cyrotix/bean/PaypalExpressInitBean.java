/*
 * Same shape as PaypalExpressBean: BasicMessage plus read-only ppUrl and token.
 */
package com.cyrotix.bean;

public class PaypalExpressInitBean extends BasicMessage{

	private String ppUrl;
	private String token;
	public String getToken() {
		return token;
	}
	public String getPpUrl() {
		return ppUrl;
	}

	
}
