/*
 * Checked exception for invalid communication; it extends SBGenericException rather than
 * SBDetailedException, so only handlers for SBGenericException or Exception catch it, and
 * IsSerializable lets GWT RPC carry it.
 */
package com.sb.data.client.exception;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

public class SbInvalidCommunicationException extends SBGenericException implements Serializable, IsSerializable {
	private static final long serialVersionUID = 1L;

	public SbInvalidCommunicationException() {
		super();
	}

	public SbInvalidCommunicationException(String message) {
		super(message);
	}

	public SbInvalidCommunicationException(Throwable cause) {
		super(cause);
	}

	public SbInvalidCommunicationException(String message, Throwable cause) {
		super(message, cause);
	}
}
