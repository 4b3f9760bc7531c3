package com.sb.data.client.message.reminders;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

/**
 * How a reminder reaches the user.
 */
public enum ReminderType implements Serializable, IsSerializable {
	PUSH,
	EMAIL,
	SMS;
}
