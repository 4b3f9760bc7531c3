/*
 * Checked exception for a Facebook response that lacks a required field.
 */
package com.sb.data.client.exception;

public class FacebookMissingDataException extends SBDetailedException {
    private static final long serialVersionUID = 1L;

    public FacebookMissingDataException() {
        super();
    }

    /**
     * Appends the field name to a fixed text; a null name is printed as "null".
     */
    public FacebookMissingDataException(String fieldName) {
        super("Facebook response was missing required field: " + fieldName);
    }
}
