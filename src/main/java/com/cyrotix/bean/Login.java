package com.cyrotix.bean;

/**
 * Reply of the e-mail login; carries the user token on success.
 */
public class Login extends BasicMessage {

	private String token;

	public String getToken() {
		return token;
	}
}
