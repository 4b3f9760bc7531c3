/*
 * Checked exception for a user that already exists; being an SBDetailedException subtype it is
 * caught by that type's handlers, and it can be sent over GWT RPC.
 */
package com.sb.data.client.exception;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

public class SbUserExistsException extends SBDetailedException implements Serializable, IsSerializable {
	static final long serialVersionUID = 1L;

	public SbUserExistsException() {
		super();
	}

	public SbUserExistsException(String message) {
		super(message);
	}

	public SbUserExistsException(Throwable cause) {
		super(cause);
	}

	public SbUserExistsException(String message, Throwable cause) {
		super(message, cause);
	}
}
