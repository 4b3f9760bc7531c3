package com.sb.data.client.message.reminders;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

/**
 * Life cycle of a reminder: scheduled until its time passes (then OVERDUE), and finished by
 * reminder/{id}/complete or reminder/{id}/cancel.
 */
public enum ReminderState implements Serializable, IsSerializable {
	SCHEDULED,
	OVERDUE,
	COMPLETED,
	CANCELED;
}
