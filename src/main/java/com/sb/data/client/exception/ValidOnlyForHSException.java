/*
 * Checked SBDetailedException subtype for an action valid only for HS; each constructor only
 * forwards to the parent.
 */
package com.sb.data.client.exception;

public class ValidOnlyForHSException extends SBDetailedException{

	/**
	 * Serialization version id; changing it makes previously serialized instances unreadable.
	 */
	static final long serialVersionUID = 19840515L; 
	
	public ValidOnlyForHSException() {
		super();
	}
	
	public ValidOnlyForHSException(String message) {
		super(message);
	}
	
	public ValidOnlyForHSException(Throwable cause) {
		super(cause);
	}
	
	public ValidOnlyForHSException(String message, Throwable cause) {
		super(message, cause);
	}
	
}
