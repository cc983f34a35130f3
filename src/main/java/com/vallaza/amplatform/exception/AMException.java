package com.vallaza.amplatform.exception;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Base checked exception of the platform library.
 */
public class AMException extends Exception {
	private static final long serialVersionUID = 1L;

	public AMException(String message) {
		super(message);
	}

	public AMException(Throwable cause) {
		super(cause);
	}

	public AMException(Throwable cause, String message) {
		super(message, cause);
	}

	/** The stack trace of t as text, for the logs. */
	public static String getStackTrace(Throwable t) {
		if (t == null)
			return "";
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}
}
