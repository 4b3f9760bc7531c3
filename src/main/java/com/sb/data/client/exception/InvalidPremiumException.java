/*
 * Checked SBDetailedException subtype for an invalid premium state; each constructor only forwards
 * to the parent.
 */
package com.sb.data.client.exception;

public class InvalidPremiumException extends SBDetailedException{

	/**
	 * Serialization version id; changing it makes previously serialized instances unreadable.
	 */
	static final long serialVersionUID = 19840515L; 
	
	public InvalidPremiumException() {
		super();
	}
	
	public InvalidPremiumException(String message) {
		super(message);
	}
	
	public InvalidPremiumException(Throwable cause) {
		super(cause);
	}
	
	public InvalidPremiumException(String message, Throwable cause) {
		super(message, cause);
	}
	
}
