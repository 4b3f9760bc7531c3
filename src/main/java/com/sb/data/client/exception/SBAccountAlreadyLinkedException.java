/*
 * Checked SBDetailedException subtype for an account that is already linked; the empty no-argument
 * constructor implicitly calls the parent's no-argument constructor.
 */
package com.sb.data.client.exception;

public class SBAccountAlreadyLinkedException extends SBDetailedException {
	private static final long serialVersionUID = 1L;

	public SBAccountAlreadyLinkedException() {
	}

	public SBAccountAlreadyLinkedException(String message) {
		super(message);
	}

	public SBAccountAlreadyLinkedException(Throwable cause) {
		super(cause);
	}

	public SBAccountAlreadyLinkedException(String message, Throwable cause) {
		super(message, cause);
	}
}
