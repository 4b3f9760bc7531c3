package com.sb.data.client.exception.runtime;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

/**
 * {@link DocumentConversionException} is thrown when there is an error while converting a document.
 */
public class DocumentConversionException extends RuntimeException implements Serializable, IsSerializable {

    /**
     * Unchecked, so callers need not declare it. IsSerializable lets GWT RPC send it to the
     * client, and GWT serialization needs the no-argument constructor below kept.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Empty Constructor
     */
    public DocumentConversionException() {
        super();
    }

    /**
     * Construct {@link DocumentConversionException} with a message.
     * 
     * @param message
     *            exception message
     */
    public DocumentConversionException(final String message) {
        super(message);
    }

    /**
     * Construct {@link DocumentConversionException} with a cause.
     * 
     * @param cause
     *            cause exception
     */
    public DocumentConversionException(final Throwable cause) {
        super(cause);
    }

    /**
     * Construct {@link DocumentConversionException} with a message and a cause.
     * 
     * @param message
     *            exception message
     * @param cause
     *            cause exception
     */
    public DocumentConversionException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
