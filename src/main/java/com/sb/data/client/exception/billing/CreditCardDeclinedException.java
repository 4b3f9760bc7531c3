/*
 * Signals a declined credit card; the no-argument form passes a null code, so its message ends in
 * "(null)".
 */
package com.sb.data.client.exception.billing;

public class CreditCardDeclinedException extends BillingExceptionBase {

    private static final long serialVersionUID = 1L;

    public CreditCardDeclinedException() {
        super(null, "Credit Card Declined");
    }

    public CreditCardDeclinedException(final String errorCode, final String message) {
        super(errorCode, message);
    }
}
