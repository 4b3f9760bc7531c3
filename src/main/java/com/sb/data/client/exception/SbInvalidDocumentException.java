/*
 * Checked SBDetailedException subtype for an invalid document; each of its four constructors only
 * forwards message and cause to the parent.
 */
package com.sb.data.client.exception;

public class SbInvalidDocumentException extends SBDetailedException{

	static final long serialVersionUID = 1L; 
	
	public SbInvalidDocumentException() {
		super();
	}
	
	public SbInvalidDocumentException(String message) {
		super(message);
	}
	
	public SbInvalidDocumentException(Throwable cause) {
		super(cause);
	}
	
	public SbInvalidDocumentException(String message, Throwable cause) {
		super(message, cause);
	}

}
