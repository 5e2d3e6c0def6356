package com.cyrotix.util;

import java.util.regex.Pattern;

/**
 * Checks the form of user input.
 */
public class PatternUtil {

	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	/**
	 * True for an address like name@host.tld (no spaces around it); null is not an email.
	 */
	public static boolean isEmail(String value) {
		return value != null && EMAIL.matcher(value).matches();
	}
}
