package com.sb.data.client.exception.runtime;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

/**
 * Exception thrown for object pooling errors.
 */
public class ObjectPoolingException extends RuntimeException implements Serializable, IsSerializable {
	/**
	 * Required for serialization
	 */
    private static final long serialVersionUID = 1L;

    /**
     * Constructs the exception
     */
    public ObjectPoolingException() {
        // Unchecked and GWT-serializable; GWT RPC needs this no-argument constructor to rebuild
        // the exception on the receiving side.
        super();
    }

    /**
     * Constructs the exception
     * @param msg message for this exception
     */
    public ObjectPoolingException(final String msg) {
        super(msg);
    }

    /**
     * Constructs the exception
     * @param cause parent cause object
     */
    public ObjectPoolingException(final Throwable cause) {
        // The message comes from the cause's toString.
        super(cause);
    }

    /**
     * Constructs the exception
     * @param msg message for this exception
     * @param cause parent cause object
     */
    public ObjectPoolingException(final String msg, final Throwable cause) {
        super(msg, cause);
    }

}
