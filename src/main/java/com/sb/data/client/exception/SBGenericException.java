/*
 * Checked base type separate from SBDetailedException and extended by SBNonTransientException,
 * SBSameNameException and SbInvalidCommunicationException; Serializable and IsSerializable let GWT
 * RPC carry it.
 */
package com.sb.data.client.exception;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

public class SBGenericException extends Exception implements Serializable, IsSerializable {
	private static final long serialVersionUID = 1L;

	public SBGenericException() {
		super();
	}

	public SBGenericException(String message) {
		super(message);
	}

	public SBGenericException(Throwable cause) {
		super(cause);
	}

	public SBGenericException(String message, Throwable cause) {
		super(message, cause);
	}
}
