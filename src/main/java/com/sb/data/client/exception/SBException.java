/*
 * Unchecked exception, so methods can throw it without declaring it; unlike the checked base types
 * here, it does not implement IsSerializable.
 */
package com.sb.data.client.exception;

public class SBException extends RuntimeException {
	public SBException() {
		super();
	}

	public SBException(String message) {
		super(message);
	}

	public SBException(Throwable cause) {
		super(cause);
	}

	public SBException(String message, Throwable cause) {
		super(message, cause);
	}
}
