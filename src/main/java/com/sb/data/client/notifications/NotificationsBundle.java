/*
 * Holds two lists side by side: notifications and reminders. The notifications list is typed as
 * NotificationBase, so it can hold subclasses such as NotificationDoc.
 */
package com.sb.data.client.notifications;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.message.notification.NotificationBase;
import com.sb.data.client.message.reminders.ReminderDisplay;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

import java.io.Serializable;
import java.util.List;

/**
 * The user's activity notifications and reminders, fetched together.
 */
@LegacyType("com.sb.data.client.notifications.NotificationsBundle")
@WebServiceValue("notificationsBundle")
public class NotificationsBundle implements Serializable, IsSerializable, WebServiceObject {
	private static final long serialVersionUID = 1L;

	/**
	 * Null until set. A null list and an empty list are distinct states, and nothing here converts
	 * one into the other.
	 */
	private List<NotificationBase> notifications;
	private List<ReminderDisplay> reminders;

	@JsonProperty("notifications")
	@WebServiceValue("notifications")
	public List<NotificationBase> getNotifications() {
		return notifications;
	}

	public void setNotifications(List<NotificationBase> notifications) {
		this.notifications = notifications;
	}

	@JsonProperty("reminders")
	@WebServiceValue("reminders")
	public List<ReminderDisplay> getReminders() {
		return reminders;
	}

	/**
	 * Stores the caller's list by reference rather than copying it.
	 */
	public void setReminders(List<ReminderDisplay> reminders) {
		this.reminders = reminders;
	}
}
