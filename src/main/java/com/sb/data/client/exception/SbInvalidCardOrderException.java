/*
 * Checked SBDetailedException subtype for an invalid card order; each of its four constructors
 * only forwards message and cause to the parent.
 */
package com.sb.data.client.exception;

public class SbInvalidCardOrderException extends SBDetailedException{

	static final long serialVersionUID = 1L; 
	
	public SbInvalidCardOrderException() {
		super();
	}
	
	public SbInvalidCardOrderException(String message) {
		super(message);
	}
	
	public SbInvalidCardOrderException(Throwable cause) {
		super(cause);
	}
	
	public SbInvalidCardOrderException(String message, Throwable cause) {
		super(message, cause);
	}
	
}
