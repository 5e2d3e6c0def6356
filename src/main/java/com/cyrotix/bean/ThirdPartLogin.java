/*
 * Message result carrying one token string, returned through getToken.
 */
package com.cyrotix.bean;

/**
 * 第三方登录
 *
 */
public class ThirdPartLogin extends BasicMessage {

	private String token;

	public String getToken() {
		return token;
	}
}
