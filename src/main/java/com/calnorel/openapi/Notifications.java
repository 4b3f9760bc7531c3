/*
 * Fetches the user's notifications bundle with one GET, passing "json" for the format and the
 * token.
 */
package com.calnorel.openapi;

import com.sb.data.client.notifications.NotificationsBundle;
import com.calnorel.exception.SbException;
import com.calnorel.http.SbGetRequest;

public class Notifications extends SbAbstractOpenApi {
	public static NotificationsBundle getNotifications(String token) throws SbException {
		final String method = "notifications.{format}?token={token}";
		return new SbGetRequest().execute(method, NotificationsBundle.class, "json", token);
	}
}
