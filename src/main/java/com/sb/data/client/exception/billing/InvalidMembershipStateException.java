package com.sb.data.client.exception.billing;

import com.sb.data.client.exception.SBDetailedException;

/**
 * Extends SBDetailedException directly, not BillingExceptionBase, so it has no error code and a
 * catch of BillingExceptionBase does not catch it.
 */
public class InvalidMembershipStateException extends SBDetailedException
{
    public InvalidMembershipStateException()
    {
    }

    /**
     * @param message exception message
     */
    public InvalidMembershipStateException(String message)
    {
        super(message);
    }

    /**
     * @param cause cause exception
     */
    public InvalidMembershipStateException(Throwable cause)
    {
        super(cause);
    }

    /**
     * @param message exception message
     * @param cause cause exception
     */
    public InvalidMembershipStateException(String message, Throwable cause)
    {
        super(message, cause);
    }

    private static final long serialVersionUID = 1L;

}
