/*
 * Checked SBDetailedException subtype for Evernote errors; each of its four constructors passes
 * message and cause unchanged to the parent.
 */
package com.sb.data.client.exception;

public class SBEvernoteException extends SBDetailedException {
	private static final long serialVersionUID = 1L;

	public SBEvernoteException() {
		super();
	}

	public SBEvernoteException(String message) {
		super(message);
	}

	public SBEvernoteException(Throwable cause) {
		super(cause);
	}

	public SBEvernoteException(String message, Throwable cause) {
		super(message, cause);
	}
}
