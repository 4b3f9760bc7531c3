/*
 * Checked SBDetailedException subtype for an action valid only for college; each constructor only
 * forwards to the parent.
 */
package com.sb.data.client.exception;

public class ValidOnlyForCollegeException extends SBDetailedException{

	/**
	 * Serialization version id; changing it makes previously serialized instances unreadable.
	 */
	static final long serialVersionUID = 19840515L; 
	
	public ValidOnlyForCollegeException() {
		super();
	}
	
	public ValidOnlyForCollegeException(String message) {
		super(message);
	}
	
	public ValidOnlyForCollegeException(Throwable cause) {
		super(cause);
	}
	
	public ValidOnlyForCollegeException(String message, Throwable cause) {
		super(message, cause);
	}
	
}
