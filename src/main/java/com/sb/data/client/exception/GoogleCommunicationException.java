/*
 * Checked exception for failed communication with Google, built from a message, a message and
 * cause, or an HTTP status.
 */
package com.sb.data.client.exception;

public class GoogleCommunicationException extends SBDetailedException {
	private static final long serialVersionUID = 1L;

	public GoogleCommunicationException() {
		super();
	}

	public GoogleCommunicationException(String message, Throwable cause) {
		super(message, cause);
	}

	public GoogleCommunicationException(String message) {
		super(message);
	}

	/**
	 * The status is appended to a fixed text, so 404 gives "Google connect returned http status
	 * code = 404", with no cause.
	 */
	public GoogleCommunicationException(int httpStatusCode) {
		super("Google connect returned http status code = " + httpStatusCode);
	}
}
