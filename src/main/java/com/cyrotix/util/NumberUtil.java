package com.cyrotix.util;

/**
 * Number formatting for display.
 */
public class NumberUtil {

	/**
	 * Puts a comma between each group of three digits of the integer part, e.g. "1234567" gives
	 * "1,234,567" and "-1234.5" gives "-1,234.5". Null or empty text is returned as it is.
	 */
	public static String addComma(String number) {
		if (StringUtil.isNull(number)) {
			return number;
		}
		String sign = "";
		String digits = number;
		if (digits.startsWith("-") || digits.startsWith("+")) {
			sign = digits.substring(0, 1);
			digits = digits.substring(1);
		}
		String fraction = "";
		int point = digits.indexOf('.');
		if (point >= 0) {
			fraction = digits.substring(point);
			digits = digits.substring(0, point);
		}
		StringBuilder builder = new StringBuilder();
		int length = digits.length();
		for (int i = 0; i < length; i++) {
			if (i > 0 && (length - i) % 3 == 0) {
				builder.append(',');
			}
			builder.append(digits.charAt(i));
		}
		return sign + builder.toString() + fraction;
	}
}
