/*
 * Billing exception for an unusable billing id. Each constructor hands its arguments straight to
 * BillingExceptionBase, so only the two-string form records an error code and appends it to the
 * message.
 */
package com.sb.data.client.exception.billing;

public class InvalidBillingIdException extends BillingExceptionBase {

    public InvalidBillingIdException() {
    }

    public InvalidBillingIdException(final String errorCode, final String errorMessage) {
        super(errorCode, errorMessage);
    }

    /**
     * Uses the message as given, and getErrorCode then returns null.
     */
    public InvalidBillingIdException(final String message) {
        super(message);
    }

    public InvalidBillingIdException(final Throwable cause) {
        super(cause);
    }

    public InvalidBillingIdException(final String message, final Throwable cause) {
        super(message, cause);
    }


    private static final long serialVersionUID = 1L;
}
