/*
 * Base checked exception that many exceptions in this package extend; implementing Serializable
 * and IsSerializable lets them cross Java serialization and GWT RPC, and each constructor only
 * forwards to Exception.
 */
package com.sb.data.client.exception;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

public class SBDetailedException extends Exception implements Serializable, IsSerializable {
	private static final long serialVersionUID = 1L;

	public SBDetailedException() {
		super();
	}

	public SBDetailedException(String message) {
		super(message);
	}

	public SBDetailedException(Throwable cause) {
		super(cause);
	}

	public SBDetailedException(String message, Throwable cause) {
		super(message, cause);
	}
}
