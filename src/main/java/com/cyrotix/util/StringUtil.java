/*
 * Tests for a null or empty string; a string of only spaces counts as not empty.
 */
package com.cyrotix.util;

public class StringUtil {
	public static boolean isNull(String str) {
		boolean result = true;
		
		if(str!=null && !str.equals("")) {
			result = false;
		}
		
		return result;
	}
}
