/*
 * Checked SBGenericException subtype with only no-argument and message constructors, so no
 * constructor attaches a cause.
 */
package com.sb.data.client.exception;

public class SBSameNameException extends SBGenericException {
	private static final long serialVersionUID = 1L;

	public SBSameNameException() {
		super();
	}

	public SBSameNameException(String message) {
		super(message);
	}
}
