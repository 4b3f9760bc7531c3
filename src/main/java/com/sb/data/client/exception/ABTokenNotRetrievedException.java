/*
 * Checked exception for a token that could not be retrieved; each of its four constructors only
 * forwards its message and cause to SBDetailedException.
 */
package com.sb.data.client.exception;

public class ABTokenNotRetrievedException extends SBDetailedException {
    private static final long serialVersionUID = 1L;

    public ABTokenNotRetrievedException() {
    }

    public ABTokenNotRetrievedException(String message) {
        super(message);
    }

    public ABTokenNotRetrievedException(Throwable cause) {
        super(cause);
    }

    public ABTokenNotRetrievedException(String message, Throwable cause) {
        super(message, cause);
    }
}
