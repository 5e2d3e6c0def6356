package com.cyrotix.bean;

/**
 * Reply of the account registration: the new user's id, names, account and token.
 */
public class Register extends BasicMessage {

	private String id;
	private String firstName;
	private String lastName;
	private String account;
	private String token;

	public String getId() {
		return id;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getAccount() {
		return account;
	}

	public String getToken() {
		return token;
	}
}
