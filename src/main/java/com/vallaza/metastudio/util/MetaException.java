/*
 * Checked exception that can hold another exception alongside its own message. getMessage combines
 * the two messages, and getExceptionSource lets subclasses reach the held exception.
 */
package com.vallaza.metastudio.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class MetaException extends Exception {
	
	private static final long serialVersionUID = 1L;
	
	private Exception expSource;
	
	public MetaException(Exception exp, Class<?> c, String message) {
		super(message);
		
		// The held exception is kept only in this field and is not passed to super as the cause.
		expSource = exp;
	}
	
	public MetaException(Exception exp, String message)
	{
		this(exp, null, message);
	}
	
	public MetaException(String message)
	{
		this(null, null, message);
	}
	
	@Override
	public String getMessage()
	{
		// For example, the message " Load failed " with a held exception whose message is
		// "timeout" gives "Load failed: timeout". A null own message with the same held exception
		// gives ": timeout".
		StringBuilder strMsg = new StringBuilder();
		strMsg.append(MetaUtil.getNotNullTrimmedString(super.getMessage()));
		if (expSource != null && expSource.getMessage() != null)
			strMsg.append(": " + expSource.getMessage());
		return strMsg.toString();
	}
	
	/**
	 * Prints the exception's stack trace into a StringWriter and returns the text that results.
	 */
	public static String getStackTraceAsString(Exception e) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		return sw.toString(); // stack trace as a string
	}

	protected Exception getExceptionSource()
	{
		return expSource;
	}
	

	
}
