package com.Valvifen.Siren.util;

public class StringUtil {

	/**
	 * True for null and for a value whose text is "" (a string, or a number from a model). A
	 * string of spaces is not empty; see isNotBlank.
	 */
	public static boolean isEmpty(Object value) {
		return value == null || value.toString().length() == 0;
	}

	/**
	 * True when the string holds at least one character that is not whitespace.
	 */
	public static boolean isNotBlank(String str) {
		return str != null && str.trim().length() > 0;
	}
}
