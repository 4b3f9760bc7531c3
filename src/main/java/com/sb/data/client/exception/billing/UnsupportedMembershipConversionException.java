package com.sb.data.client.exception.billing;

/**
 * A subtype of InvalidMembershipStateException, so handlers for that type also catch failed
 * conversions.
 */
public class UnsupportedMembershipConversionException extends InvalidMembershipStateException {

    /**
     * Leaves the message and cause null.
     */
    public UnsupportedMembershipConversionException() {
    }

    /**
     * Construct exception with a message and a cause.
     * 
     * @param message
     *            exception message
     * @param cause
     *            cause exception
     */
    public UnsupportedMembershipConversionException(final String message, final Throwable cause) {
        super(message, cause);
    }

    /**
     * Construct exception with a message.
     * 
     * @param message
     *            exception message
     */
    public UnsupportedMembershipConversionException(final String message) {
        super(message);
    }

    /**
     * Construct exception with a cause.
     * 
     * @param cause
     *            cause exception
     */
    public UnsupportedMembershipConversionException(final Throwable cause) {
        super(cause);
    }

    private static final long serialVersionUID = 1L;

}
