/*
 * Checked exception for a user that exists but is unverified; it extends SBDetailedException, so
 * handlers for that type catch it, and Serializable with IsSerializable keeps it transferable over
 * GWT RPC.
 */
package com.sb.data.client.exception;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

public class SbUnverifiedUserExistsException extends SBDetailedException implements Serializable, IsSerializable {
    static final long serialVersionUID = 1L;

    public SbUnverifiedUserExistsException() {
        super();
    }

    public SbUnverifiedUserExistsException(String message) {
        super(message);
    }

    public SbUnverifiedUserExistsException(Throwable cause) {
        super(cause);
    }

    public SbUnverifiedUserExistsException(String message, Throwable cause) {
        super(message, cause);
    }
}
