/*
 * Message result adding one flag to BasicMessage, read through isAvailable.
 */
package com.cyrotix.bean;

/**
 * 重置密码
 *
 */
public class ResetPaaword extends BasicMessage {

	private boolean isAvailable;

	public boolean isAvailable() {
		return isAvailable;
	}
}
