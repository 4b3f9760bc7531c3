/*
 * Checked exception for failed communication with Facebook, built from a message, a message and
 * cause, or an HTTP status.
 */
package com.sb.data.client.exception;

public class FacebookCommunicationException extends SBDetailedException {
	private static final long serialVersionUID = 1L;

	public FacebookCommunicationException() {
		super();
	}
	
	public FacebookCommunicationException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public FacebookCommunicationException(String message) {
		super(message);
	}
	
	/**
	 * Builds the message from the status, so 500 gives "Facebook connect returned http status code
	 * = 500"; no cause is attached.
	 */
	public FacebookCommunicationException(int httpStatusCode) {
		super("Facebook connect returned http status code = " + httpStatusCode);		
	}
}
