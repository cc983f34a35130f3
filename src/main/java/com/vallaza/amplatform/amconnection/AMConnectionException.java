package com.vallaza.amplatform.amconnection;

import com.vallaza.amplatform.exception.AMException;

/**
 * Failure to obtain or use a connection held by AMConnection.
 */
public class AMConnectionException extends AMException {
	private static final long serialVersionUID = 1L;

	public AMConnectionException(Throwable cause) {
		super(cause);
	}

	public AMConnectionException(Throwable cause, String message) {
		super(cause, message);
	}
}
