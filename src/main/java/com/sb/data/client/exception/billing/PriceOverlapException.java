/*
 * Billing exception for prices of the same type whose validity dates overlap.
 */
package com.sb.data.client.exception.billing;

public class PriceOverlapException extends BillingExceptionBase {
    private static final long serialVersionUID = 1L;

    public PriceOverlapException() {
        // Only this form goes through the error-code constructor, so its message ends in "(null)";
        // the others pass message and cause straight on.
        super(null, "Prices of same type have overlapping validity dates");
    }

    public PriceOverlapException(final String message) {
        super(message);
    }

    public PriceOverlapException(final Throwable cause) {
        super(cause);
    }

    public PriceOverlapException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
