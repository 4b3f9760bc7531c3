/*
 * Entity key for notifications. It adds nothing to EntityKey beyond a no-argument constructor and
 * one that passes an Integer key to the superclass.
 */
package com.sb.data.client.message.notification;

import com.sb.data.client.EntityKey;
import com.sb.data.client.common.LegacyType;

/**
 *  Key for a notification object
 *  
 *
 */
@LegacyType (value="com.sb.data.client.message.notification.NotificationKey")
public class NotificationKey extends EntityKey {
	private static final long serialVersionUID = 1L;

	
	public NotificationKey () { }
	
	public NotificationKey (Integer inKey) {
		super (inKey);
	}
}
