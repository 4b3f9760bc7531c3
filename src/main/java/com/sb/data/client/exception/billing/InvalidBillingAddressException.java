/*
 * Billing exception for a rejected billing address; neither form sets an error code, so each
 * message ends in "(null)".
 */
package com.sb.data.client.exception.billing;

public class InvalidBillingAddressException extends BillingExceptionBase {

    public InvalidBillingAddressException() {
        super(null,"Invalid Billing Address");
    }

    public InvalidBillingAddressException(String message) {
        super(null, "InvalidBilling Address: " + message);
    }

    private static final long serialVersionUID = 1L;

}
