package com.cyrotix.bean;

/**
 * The envelope of every server answer: whether it failed, and the message to show.
 */
public class BasicMessage {

	private boolean error;

	private String message;

	public boolean isError() {
		return error;
	}

	public String getMessage() {
		return message;
	}
}
