package com.sb.data.client.exception.billing;

import com.sb.data.client.exception.SBDetailedException;

/**
 * Base class for billing exceptions.
 *
 */
public class BillingExceptionBase extends SBDetailedException  {

    /**
     * Default constructor
     */
    public BillingExceptionBase() {
    }

    private static final long serialVersionUID = 1L;
    private String errorCode;

    /**
     * Constructor
     * @param errorCode - error code, appended to the message
     * @param errorMessage - Displayable error message
     */
    public BillingExceptionBase(final String errorCode, final String errorMessage) {
        // The code is kept in its own field and also appended to the message; a null code prints
        // as "null", e.g. "Declined (null)".
        super(errorMessage + " (" + errorCode + ")");
        this.errorCode = errorCode;
    }

    /**
     * @return the errorCode
     */
    public String getErrorCode() {
        return errorCode;
    }

    /**
     * These constructors leave errorCode null.
     */
    public BillingExceptionBase(final String message) {
        super(message);
    }

    public BillingExceptionBase(final Throwable cause) {
        super(cause);
    }

    public BillingExceptionBase(final String message, final Throwable cause) {
        super(message, cause);
    }
}
