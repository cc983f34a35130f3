package com.vallaza.amplatform.amdbstatement;

import com.vallaza.amplatform.exception.AMException;

/**
 * Failure of a statement lookup or of a database access through the platform helpers.
 */
public class AMDBException extends AMException {
	private static final long serialVersionUID = 1L;

	public AMDBException(String message) {
		super(message);
	}

	public AMDBException(Throwable cause) {
		super(cause);
	}

	public AMDBException(Throwable cause, String message) {
		super(cause, message);
	}
}
