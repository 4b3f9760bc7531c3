/*
 * Describes a notification by its key, type and receiver as a mutable bean. The notification key
 * is also the entity key, and the type is a NotificationType constant. The receiver is held as two
 * separate keys, a group and a family, and no rule here requires exactly one of them to be set.
 */
package com.sb.data.client.message.notification;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sb.data.client.Entity;
import com.sb.data.client.EntityKey;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.network.structure.FamilyKey;
import com.sb.data.client.network.structure.GroupKey;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

/**
 * The core notification: its type and the class (group) or course (family) it was sent to. Either
 * receiver may be null.
 */
@LegacyType(value = "com.sb.data.client.message.notification.NotificationDisplay")
@WebServiceValue("notification")
public class NotificationDisplay extends Entity implements WebServiceObject {
	private static final long serialVersionUID = 1L;

	private NotificationKey notificationKey;
	private NotificationType type;
	private GroupKey receiverGroup;
	private FamilyKey receiverFamily;

	public NotificationDisplay() {
	}

	/**
	 * Takes a boxed Integer and passes it straight to NotificationKey without checking it; the
	 * type and both receivers remain null.
	 */
	public NotificationDisplay(Integer id) {
		this.notificationKey = new NotificationKey(id);
	}

	/**
	 * Returns the same object as getNotificationKey, so both change together when
	 * setNotificationKey is called.
	 */
	@Override
	public EntityKey getEntityKey() {
		return notificationKey;
	}

	@JsonProperty("notificationKey")
	@WebServiceValue("notificationKey")
	public NotificationKey getNotificationKey() {
		return notificationKey;
	}

	public void setNotificationKey(NotificationKey notificationKey) {
		this.notificationKey = notificationKey;
	}

	@JsonProperty("type")
	@WebServiceValue("type")
	public NotificationType getType() {
		return type;
	}

	public void setType(NotificationType type) {
		this.type = type;
	}

	@JsonProperty("receiverGroup")
	@WebServiceValue("receiverGroup")
	public GroupKey getReceiverGroup() {
		return receiverGroup;
	}

	public void setReceiverGroup(GroupKey receiverGroup) {
		this.receiverGroup = receiverGroup;
	}

	@JsonProperty("receiverFamily")
	@WebServiceValue("receiverFamily")
	public FamilyKey getReceiverFamily() {
		return receiverFamily;
	}

	public void setReceiverFamily(FamilyKey receiverFamily) {
		this.receiverFamily = receiverFamily;
	}
}
