/*
 * Checked exception for an invalid class code; because it extends SBDetailedException, handlers
 * for that base type catch it, and its Serializable and IsSerializable declarations keep it
 * transferable over GWT RPC.
 */
package com.sb.data.client.exception;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

public class SBInvalidClassCodeException extends SBDetailedException implements Serializable, IsSerializable {
    private static final long serialVersionUID = 1L;
    public SBInvalidClassCodeException() {
        super();
    }
    public SBInvalidClassCodeException(String message) {
        super(message);
    }
    public SBInvalidClassCodeException(Throwable cause) {
        super(cause);
    }
    public SBInvalidClassCodeException(String message, Throwable cause) {
        super(message, cause);
    }
}
