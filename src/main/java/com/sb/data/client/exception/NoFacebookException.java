/*
 * Checked SBDetailedException subtype for the absence of Facebook; its four constructors forward
 * message and cause unchanged to the parent.
 */
package com.sb.data.client.exception;

public class NoFacebookException extends SBDetailedException {
	private static final long serialVersionUID = 1L;

	public NoFacebookException() {
		super();
	}
	
	public NoFacebookException(String message) {
		super(message);
	}

	public NoFacebookException(Throwable cause) {
		super(cause);
	}
	
	public NoFacebookException(String message, Throwable cause) {
		super(message, cause);
	}
	
	
}
