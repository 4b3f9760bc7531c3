/*
 * Billing exception for a duplicate record that also pulls a customer profile id out of its
 * message text.
 */
package com.sb.data.client.exception.billing;

public class DuplicateRecordException extends BillingExceptionBase {
    private static final long serialVersionUID = 1L;

    private long customerProfileId = -1;

    public DuplicateRecordException(final String errorCode, final String message) {
        super(errorCode, message);

        // The message must be non-null here. For "Profile 123 exists", 123 is kept: words that
        // fail to parse are skipped, scanning stops replacing once a positive value is held, and
        // with no number the id stays -1.
        final String[] words = message.split(" ");

        for (final String word : words) {
            if (this.customerProfileId <= 0) {
                try {
                    this.customerProfileId = Long.parseLong(word.trim());
                }
                catch (Exception ex) {
                }
            }
        }
    }

    public long getCustomerProfileId() {
        return this.customerProfileId;
    }
}
