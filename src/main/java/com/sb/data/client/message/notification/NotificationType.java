package com.sb.data.client.message.notification;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

/**
 * Kinds of notification. The names are sent as setting keys (user/notificationSettings and the
 * push and e-mail settings maps) and as the type of a push payload.
 */
public enum NotificationType implements Serializable, IsSerializable {
	CONTENT,
	MESSAGE,
	CLASSMATE,
	STUDY_GROUP;
}
