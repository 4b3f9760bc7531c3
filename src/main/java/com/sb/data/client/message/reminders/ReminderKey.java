/*
 * Key for reminders, built on JobArtifact rather than EntityKey. Every instance reports its
 * artifact type as JobArtifactType.REMINDER.
 */
package com.sb.data.client.message.reminders;

import com.sb.data.client.job.JobArtifact;
import com.sb.data.client.job.JobArtifactType;

/**
 * Reminder key
 *
 */
public class ReminderKey extends JobArtifact {

    private static final long serialVersionUID = 1L;

    public ReminderKey() {
    }

    public ReminderKey(int id) {
        super(id);
    }

    @Override
    public JobArtifactType getArtifactType() {
        return JobArtifactType.REMINDER;
    }

}
