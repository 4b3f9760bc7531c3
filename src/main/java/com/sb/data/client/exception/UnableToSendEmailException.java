/*
 * Checked SBDetailedException subtype for an email that could not be sent; each of its four
 * constructors only forwards message and cause to the parent.
 */
package com.sb.data.client.exception;

public class UnableToSendEmailException extends SBDetailedException {
	private static final long serialVersionUID = 1L;

	public UnableToSendEmailException() {
		super();
	}
	
	public UnableToSendEmailException(String message) {
		super(message);
	}
	
	public UnableToSendEmailException(Throwable cause) {
		super(cause);
	}
	
	public UnableToSendEmailException(String message, Throwable cause) {
		super(message, cause);
	}

	
	
}
