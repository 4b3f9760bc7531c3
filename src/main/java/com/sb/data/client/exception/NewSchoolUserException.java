/*
 * Checked SBDetailedException subtype for the new-school-user case; each constructor only forwards
 * to the parent.
 */
package com.sb.data.client.exception;

public class NewSchoolUserException extends SBDetailedException{

	/**
	 * Serialization version id; changing it makes previously serialized instances unreadable.
	 */
	static final long serialVersionUID = 19840515L; 
	
	public NewSchoolUserException() {
		super();
	}
	
	public NewSchoolUserException(String message) {
		super(message);
	}
	
	public NewSchoolUserException(Throwable cause) {
		super(cause);
	}
	
	public NewSchoolUserException(String message, Throwable cause) {
		super(message, cause);
	}
	
}
