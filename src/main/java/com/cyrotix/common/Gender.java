/*
 * String values used to record a user's gender: "male", "female" or "unknown".
 */
package com.cyrotix.common;

public class Gender {
	public static final String MALE="male";
	public static final String FEMALE="female";
	public static final String UNKONWN="unknown";
}
