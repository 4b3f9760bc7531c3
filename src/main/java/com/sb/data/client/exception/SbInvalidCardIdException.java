/*
 * Checked SBDetailedException subtype for an invalid card id; each of its four constructors only
 * forwards to the parent.
 */
package com.sb.data.client.exception;

public class SbInvalidCardIdException extends SBDetailedException{

	static final long serialVersionUID = 1L; 
	
	public SbInvalidCardIdException() {
		super();
	}
	
	public SbInvalidCardIdException(String message) {
		super(message);
	}
	
	public SbInvalidCardIdException(Throwable cause) {
		super(cause);
	}
	
	public SbInvalidCardIdException(String message, Throwable cause) {
		super(message, cause);
	}
	
}
