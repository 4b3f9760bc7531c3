package com.sb.data.client.message.notification;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

/**
 * How often a user gets e-mail for one notification type. The settings screen offers the constant
 * names as list values; MOBILE and MONTHLY are no longer offered and are reset to NEVER.
 */
public enum NotificationLevel implements Serializable, IsSerializable {
	IMMEDIATE,
	DAILY,
	WEEKLY,
	MONTHLY,
	MOBILE,
	NEVER;
}
