/*
 * Checked SBGenericException subtype; handlers catching SBGenericException also catch it, while
 * SBDetailedException handlers do not.
 */
package com.sb.data.client.exception;

public class SBNonTransientException extends SBGenericException {
	private static final long serialVersionUID = 1L;

	public SBNonTransientException() {
		super();
	}

	public SBNonTransientException(String message) {
		super(message);
	}

	public SBNonTransientException(Throwable cause) {
		super(cause);
	}

	public SBNonTransientException(String message, Throwable cause) {
		super(message, cause);
	}
}
