/*
 * Carries two badge counters as a mutable bean, serialized under "unreadMessages" and
 * "overdueReminders". Each is a primitive int and cannot be null, so an unset count cannot be told
 * apart from zero.
 */
package com.sb.data.client.notifications;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

import java.io.Serializable;

/**
 * Counts shown as badges: unread messages and overdue reminders. Both are 0 in a new instance.
 */
@LegacyType("com.sb.data.client.notifications.Badges")
@WebServiceValue("badges")
public class Badges implements Serializable, IsSerializable, WebServiceObject {
	private static final long serialVersionUID = 1L;

	private int unreadMessages;
	private int overdueReminders;

	@JsonProperty("unreadMessages")
	@WebServiceValue("unreadMessages")
	public int getUnreadMessages() {
		return unreadMessages;
	}

	/**
	 * Stores any int as given; the counts are not checked against each other or against zero.
	 */
	public void setUnreadMessages(int unreadMessages) {
		this.unreadMessages = unreadMessages;
	}

	@JsonProperty("overdueReminders")
	@WebServiceValue("overdueReminders")
	public int getOverdueReminders() {
		return overdueReminders;
	}

	public void setOverdueReminders(int overdueReminders) {
		this.overdueReminders = overdueReminders;
	}
}
