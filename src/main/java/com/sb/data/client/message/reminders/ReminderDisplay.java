/*
 * Bundles a reminder, its document and its state into one mutable bean under the wire names
 * "reminder", "document" and "state". The three are stored independently, so the state is whatever
 * was set and is not derived here from the reminder.
 */
package com.sb.data.client.message.reminders;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.document.DocumentDisplay;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

import java.io.Serializable;

/**
 * A reminder together with the document it is for and its current state.
 */
@LegacyType(value = "com.sb.data.client.message.reminders.ReminderDisplay")
@WebServiceValue("reminderDisplay")
public class ReminderDisplay implements Serializable, IsSerializable, WebServiceObject {
	private static final long serialVersionUID = 1L;

	private Reminder reminder;
	private DocumentDisplay document;
	/**
	 * A ReminderState constant that is null until set. Jackson writes enum constant names by
	 * default, so renaming a constant changes the value on the wire.
	 */
	private ReminderState state;

	@JsonProperty("reminder")
	@WebServiceValue("reminder")
	public Reminder getReminder() {
		return reminder;
	}

	public void setReminder(Reminder reminder) {
		this.reminder = reminder;
	}

	@JsonProperty("document")
	@WebServiceValue("document")
	public DocumentDisplay getDocument() {
		return document;
	}

	public void setDocument(DocumentDisplay document) {
		this.document = document;
	}

	@JsonProperty("state")
	@WebServiceValue("state")
	public ReminderState getState() {
		return state;
	}

	public void setState(ReminderState state) {
		this.state = state;
	}
}
