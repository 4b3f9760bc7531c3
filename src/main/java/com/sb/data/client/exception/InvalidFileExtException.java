/*
 * Checked SBDetailedException subtype for a rejected file extension; each constructor only
 * forwards to the parent.
 */
package com.sb.data.client.exception;

public class InvalidFileExtException extends SBDetailedException{

	/**
	 * Serialization version id; changing it makes previously serialized instances unreadable.
	 */
	static final long serialVersionUID = 19840515L; 
	
	public InvalidFileExtException() {
		super();
	}
	
	public InvalidFileExtException(String message) {
		super(message);
	}
	
	public InvalidFileExtException(Throwable cause) {
		super(cause);
	}
	
	public InvalidFileExtException(String message, Throwable cause) {
		super(message, cause);
	}
	
}
