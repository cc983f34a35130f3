package com.vallaza.amplatform.util;

/**
 * String helpers.
 */
public class AMStringUtil {
	private AMStringUtil() {
	}

	/** Replaces every occurrence of the literal text from by to. */
	public static String replaceAll(String str, String from, String to) {
		if (str == null || from == null || from.isEmpty())
			return str;
		return str.replace(from, to == null ? "" : to);
	}

	/** Removes trailing characters that occur in chars. */
	public static String rtrim(String str, String chars) {
		if (str == null || chars == null)
			return str;
		int end = str.length();
		while (end > 0 && chars.indexOf(str.charAt(end - 1)) >= 0)
			end--;
		return str.substring(0, end);
	}
}
