/*
 * Checked exception for a user group that already exists; it extends SBDetailedException, so those
 * handlers catch it, and it stays serializable for GWT RPC.
 */
package com.sb.data.client.exception;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

public class SbUserGroupAlreadyExists extends SBDetailedException implements Serializable, IsSerializable {

	static final long serialVersionUID = 1L;

	public SbUserGroupAlreadyExists() {
		super();
	}

	public SbUserGroupAlreadyExists(String message) {
		super(message);
	}

	public SbUserGroupAlreadyExists(Throwable cause) {
		super(cause);
	}

	public SbUserGroupAlreadyExists(String message, Throwable cause) {
		super(message, cause);
	}

}
