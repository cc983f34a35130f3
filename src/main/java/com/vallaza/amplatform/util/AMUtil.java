/*
 * Parses text into java.util.Date or java.sql.Date and formats dates, building a new
 * SimpleDateFormat on each call.
 */
package com.vallaza.amplatform.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date conversions for the XML loaders and extractors. Month names are English.
 */
public class AMUtil {
	private AMUtil() {
	}

	public static Date getDate(String value, String pattern) throws Exception {
		SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ENGLISH);
		// Strict parsing rejects out-of-range fields, such as day 32, instead of rolling them into
		// the next month; a null value throws at trim.
		f.setLenient(false);
		return f.parse(value.trim());
	}

	public static java.sql.Date getSQLDate(String value, String pattern) throws Exception {
		return new java.sql.Date(getDate(value, pattern).getTime());
	}

	public static String getFormattedDate(String pattern, Date date) {
		return new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
	}
}
