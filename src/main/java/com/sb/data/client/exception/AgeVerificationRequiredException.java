/*
 * Checked exception signalling that age verification is required; it extends Exception directly
 * rather than SBDetailedException, so handlers catching that base type do not catch it, and
 * IsSerializable lets GWT RPC carry it.
 */
package com.sb.data.client.exception;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

public class AgeVerificationRequiredException extends Exception implements IsSerializable, Serializable {

	public AgeVerificationRequiredException() {
		
	}
	
	public AgeVerificationRequiredException(String message) {
		super(message);
	}
	
	public AgeVerificationRequiredException(Throwable cause) {
		super(cause);
	}
	
	public AgeVerificationRequiredException(String message, Throwable cause) {
		super(message, cause);
	}
}
