/*
 * Checked exception for a deactivated user; as an SBDetailedException subtype it is caught by that
 * base type's handlers, and it stays serializable for GWT RPC.
 */
package com.sb.data.client.exception;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

public class SbUserDeactivatedException extends SBDetailedException implements Serializable, IsSerializable {
	static final long serialVersionUID = 1L;

	public SbUserDeactivatedException() {
		super();
	}

	public SbUserDeactivatedException(String message) {
		super(message);
	}

	public SbUserDeactivatedException(Throwable cause) {
		super(cause);
	}

	public SbUserDeactivatedException(String message, Throwable cause) {
		super(message, cause);
	}
}
