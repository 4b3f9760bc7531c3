/*
 * Checked exception for a missing privilege that can also carry a FamilyKey, stored by
 * setRedirectGroup and read back through getRedirectGroup.
 */
package com.sb.data.client.exception;

import com.sb.data.client.network.structure.FamilyKey;

public class NoPrivilegeException extends SBDetailedException{

	static final long serialVersionUID = 19840515L; 
	/**
	 * Null unless the message-and-key constructor or setRedirectGroup sets it; the other
	 * constructors leave it unset, so callers of getRedirectGroup must handle null.
	 */
	private FamilyKey redirectFamily;
	
	public NoPrivilegeException() {
		super();
	}
	
	public NoPrivilegeException(String message) {
		super(message);
	}
	
	public NoPrivilegeException(Throwable cause) {
		super(cause);
	}
	
	public NoPrivilegeException(String message, Throwable cause) {
		super(message, cause);
	}

    public NoPrivilegeException(String message, FamilyKey redirectFamilyKey) {
        super(message);
        setRedirectGroup(redirectFamilyKey);
    }
    
    public void setRedirectGroup(FamilyKey redirectFamily){
    	this.redirectFamily=redirectFamily;
    }
    
    public FamilyKey getRedirectGroup(){
    	return this.redirectFamily;
    }
	
}
