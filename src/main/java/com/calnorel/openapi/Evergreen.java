/*
 * Fetches the evergreen resource for a token as a raw string, with "json" filling the format
 * placeholder.
 */
package com.calnorel.openapi;

import com.calnorel.exception.SbException;
import com.calnorel.http.SbGetRequest;

public class Evergreen extends SbAbstractOpenApi {
	public static String getEvergreen(String token) throws SbException {
		final String method = "evergreen.{format}?token={token}";
		return new SbGetRequest().execute(method, String.class, "json", token);
	}
}
