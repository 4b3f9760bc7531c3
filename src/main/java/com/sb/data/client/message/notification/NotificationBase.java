/*
 * Abstract base holding a notification display and the user who triggered it, exposed to JSON and
 * to the web service layer under the names "notification" and "instigator". Identity rests on the
 * notification alone: hashCode and equals both ignore the instigator, so the two methods stay
 * consistent with each other.
 */
package com.sb.data.client.message.notification;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.user.UserDisplay;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

import java.io.Serializable;

/**
 *  Notification object encapsulating the core notification object. It also includes an
 *  instigator which is the user that initiated the notification.
 */
@LegacyType (value="com.sb.data.client.message.notification.NotificationBase")
public abstract class NotificationBase implements Serializable, IsSerializable, WebServiceObject {
	private static final long serialVersionUID = 1L;

	// This is the only field used by equals and hashCode. It may be null, and a null notification
	// is equal only to another null.
	private NotificationDisplay notification;
	private UserDisplay instigator;

	
	@JsonProperty ("notification")
	@WebServiceValue ("notification")
	public NotificationDisplay getNotification () {
		return this.notification;
	}
	public void setNotification (NotificationDisplay inNotification) {
		this.notification = inNotification;
	}
	

	@JsonProperty ("instigator")
	@WebServiceValue ("instigator")
	public UserDisplay getInstigator () {
		return this.instigator;
	}
	public void setInstigator (UserDisplay inDisplayUser) {
		this.instigator = inDisplayUser;
	}
	

	@Override
	public int hashCode () {
		final int prime = 31;
		int result = 1;
		
		// With a null notification the result is 31*1+0 = 31. Otherwise it is 31 plus the
		// notification's own hash.
		result = prime * result + ((notification == null) ? 0 : notification.hashCode());

		return result;
	}
	
	@Override
	public boolean equals (Object obj) {
		if (this == obj) {
			return true;
		}
		
		// This uses instanceof rather than a class check, so instances of two different subclasses
		// are equal when their notifications match. A null argument also returns false here.
		if (!(obj instanceof NotificationBase)) {
			return false;
		}
		
		NotificationBase other = (NotificationBase) obj;
		
		if (notification == null) {
			if (other.notification != null) {
				return false;
			}
		} else if (!this.notification.equals (other.notification)) {
			return false;
		}
		
		return true;
	}
	
}
