package com.sb.data.client.exception.runtime;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

/**
 * Unchecked and marked IsSerializable so GWT RPC can carry it to the client; GWT serialization
 * needs the no-argument constructor kept.
 */
public class DuplicateUserActivityException extends RuntimeException implements Serializable, IsSerializable {

    private static final long serialVersionUID = 1L;

    /**
     * Empty constructor.
     */
    public DuplicateUserActivityException() {
        // Message and cause both stay null.
        super();
    }

    /**
     * Constructor including message.
     * 
     * @param message
     *            exception message
     */
    public DuplicateUserActivityException(final String message) {
        super(message);
    }

    /**
     * Constructor including cause.
     * 
     * @param cause
     *            exception's cause
     */
    public DuplicateUserActivityException(final Throwable cause) {
        super(cause);
    }

    /**
     * Constructor including message and cause.
     * 
     * @param message
     *            exception message
     * @param cause
     *            exception's cause
     */
    public DuplicateUserActivityException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
