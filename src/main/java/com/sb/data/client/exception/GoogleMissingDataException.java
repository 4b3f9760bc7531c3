/*
 * Checked exception for a Google response that lacks a required field.
 */
package com.sb.data.client.exception;

public class GoogleMissingDataException extends SBDetailedException {
    private static final long serialVersionUID = 1L;

    public GoogleMissingDataException() {
        super();
    }

    /**
     * Appends the field name to a fixed text; a null name is printed as "null".
     */
    public GoogleMissingDataException(String fieldName) {
        super("Google response was missing required field: " + fieldName);
    }
}
