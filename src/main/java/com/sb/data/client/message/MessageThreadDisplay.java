/*
 * Tracks a thread's status for one reader as a mutable bean keyed by its thread key, which is also
 * returned as the entity key. The count and flags are plain fields that callers set. Nothing here
 * ties unreadCount to the thread's messages, and archived and deleted are independent, so both can
 * be true at once.
 */
package com.sb.data.client.message;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sb.data.client.Entity;
import com.sb.data.client.EntityKey;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

/**
 * State of a message thread for the reading user: how many of its messages are unread and whether
 * it was archived or deleted.
 */
@LegacyType(value = "com.sb.data.client.message.MessageThreadDisplay")
@WebServiceValue("thread")
public class MessageThreadDisplay extends Entity implements WebServiceObject {
	private static final long serialVersionUID = 1L;

	private MessageThreadKey threadKey;
	/**
	 * Defaults to 0, and the setter stores any int as given.
	 */
	private int unreadCount;
	private boolean archived;
	private boolean deleted;

	public MessageThreadDisplay() {
	}

	/**
	 * Sets only the key; the count starts at 0 and both flags at false.
	 */
	public MessageThreadDisplay(int id) {
		this.threadKey = new MessageThreadKey(id);
	}

	@Override
	public EntityKey getEntityKey() {
		return threadKey;
	}

	@JsonProperty("threadKey")
	@WebServiceValue("threadKey")
	public MessageThreadKey getThreadKey() {
		return threadKey;
	}

	public void setThreadKey(MessageThreadKey threadKey) {
		this.threadKey = threadKey;
	}

	@JsonProperty("unreadCount")
	@WebServiceValue("unreadCount")
	public int getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

	@JsonProperty("archived")
	@WebServiceValue("archived")
	public boolean isArchived() {
		return archived;
	}

	public void setArchived(boolean archived) {
		this.archived = archived;
	}

	@JsonProperty("deleted")
	@WebServiceValue("deleted")
	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}
}
