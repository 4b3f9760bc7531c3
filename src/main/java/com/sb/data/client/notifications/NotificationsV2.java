package com.sb.data.client.notifications;

import com.sb.data.client.user.UserDisplayV2;

import java.util.Date;

/**
 * An activity feed entry from the v2 notifications endpoint. type is a NotificationType name
 * (CLASSMATE, MESSAGE, CONTENT, ...), notificationHTML the full text shown when the entry is
 * opened, and receiverGroup the id of the class it was sent to, if any.
 */
public class NotificationsV2 {

	private String type;
	private String subject;
	private String notificationHTML;
	private Date updated;
	private UserDisplayV2 instigatorDetails;
	private Integer receiverGroup;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getNotificationHTML() {
		return notificationHTML;
	}

	public void setNotificationHTML(String notificationHTML) {
		this.notificationHTML = notificationHTML;
	}

	public Date getUpdated() {
		return updated;
	}

	public void setUpdated(Date updated) {
		this.updated = updated;
	}

	/**
	 * The user whose action caused the notification.
	 */
	public UserDisplayV2 getInstigatorDetails() {
		return instigatorDetails;
	}

	public void setInstigatorDetails(UserDisplayV2 instigatorDetails) {
		this.instigatorDetails = instigatorDetails;
	}

	public Integer getReceiverGroup() {
		return receiverGroup;
	}

	public void setReceiverGroup(Integer receiverGroup) {
		this.receiverGroup = receiverGroup;
	}
}
