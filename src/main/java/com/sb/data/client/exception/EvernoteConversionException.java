/*
 * Checked exception for Evernote conversion failures that also carries a recoverable flag, which
 * callers read through isRecoverable.
 */
package com.sb.data.client.exception;

public class EvernoteConversionException extends SBDetailedException {
	private static final long serialVersionUID = 1L;		
	/**
	 * Defaults to true, so the no-argument and message-only constructors give a recoverable
	 * exception; only the constructors that take the flag can set it to false.
	 */
	boolean recoverable=true;
	

	public EvernoteConversionException() {
		super();
	}
	
	public EvernoteConversionException(String message) {
		super(message);
	}
	
	public EvernoteConversionException(String message, Throwable cause, boolean recoverable) {
		super(message, cause);
		this.recoverable=recoverable;
	}
	
	public EvernoteConversionException(String message,  boolean recoverable) {
		super(message);
		this.recoverable=recoverable;
	}
	
	public EvernoteConversionException(Throwable cause, boolean recoverable) {
		super(cause);
		this.recoverable=recoverable;
	}

	
	
	public boolean isRecoverable(){
		return recoverable;
	}
	
}
