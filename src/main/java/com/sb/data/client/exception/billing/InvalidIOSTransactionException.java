/*
 * Billing exception for a mobile transaction id that cannot be used, either because another user
 * owns it or because it repeats.
 */
package com.sb.data.client.exception.billing;

import com.sb.data.client.user.UserKey;

public class InvalidIOSTransactionException extends BillingExceptionBase
{
    public InvalidIOSTransactionException(UserKey userKey, String transactionId)
    {
        // userKey is turned into text by string concatenation, so a null key prints as "null".
        super( null, "User " + userKey + " tried to use IOS transaction '" + transactionId +
                     "' which is registered to another user." );
    }

    public InvalidIOSTransactionException(String transactionId)
    {
        super( null, "Duplicate mobile transactionId: " + transactionId );
    }

    private static final long serialVersionUID = 1L;

}
