/*
 * Checks whether a user is linked to Facebook, reads and writes the FACEBOOK_TIMELINE_ON_STUDY
 * preference, and reports posted cards, each through a templated server call with "json" as the
 * format.
 */
package com.calnorel.openapi;

import com.sb.data.client.share.FacebookUser;
import com.calnorel.exception.SbException;
import com.calnorel.http.SbGetRequest;
import com.calnorel.http.SbPostRequest;

public class Facebook extends SbAbstractOpenApi {

	public static boolean isUserFBConnected(String token) throws SbException {
		final String method = "user/facebookUser.{format}?token={token}";
		// Connected means the server returned any FacebookUser; a null reply means not connected.
		return new SbGetRequest().execute(method, FacebookUser.class, "json", token) != null;
	}

	@Deprecated
	public static boolean allowPostToFacebookTimeline(String token) throws SbException {
		final String method = "user/preferences.{format}?token={token}&value=FACEBOOK_TIMELINE_ON_STUDY";
		String value = new SbGetRequest().execute(method, String.class, "json", token);
		// A null reply counts as false; otherwise the text is parsed, so only "true" in any letter
		// case gives true.
		return value != null && Boolean.parseBoolean(value);
	}

	@Deprecated
	public static boolean setAllowPostToFacebookTimeline(String token, boolean value) throws SbException {
		final String method = "user/preferences.{format}?token={token}&userPreferenceType=FACEBOOK_TIMELINE_ON_STUDY&value={value}";
		return ok(new SbPostRequest().execute(method, String.class, "json", token, value));
	}
	
	public static boolean notifyFacebookPostCards(String token) throws SbException {
		final String method = "facebookPostStudies.{format}?token={token}";
		return ok(new SbGetRequest().execute(method, String.class, "json", token));
	}

}
