/*
 * Checked SBDetailedException subtype for a notification that could not be pushed.
 */
package com.sb.data.client.exception;

public class UnableToPushNotificationException extends SBDetailedException {
	private static final long serialVersionUID = 1L;

	public UnableToPushNotificationException() {
		super();
	}
	
	public UnableToPushNotificationException(String message) {
		super(message);
	}
	
	/**
	 * Reuses the cause's message as this exception's message; the cause must be non-null, or
	 * getMessage throws NullPointerException.
	 */
	public UnableToPushNotificationException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
	
	public UnableToPushNotificationException(String message, Throwable cause) {
		super(message, cause);
	}
		
	
}
