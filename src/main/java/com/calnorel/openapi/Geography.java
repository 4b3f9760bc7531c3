/*
 * Fetches the list of states for the fixed country code US, with "json" as the format.
 */
package com.calnorel.openapi;

import com.sb.data.client.geographic.StateDisplay;
import com.calnorel.exception.SbException;
import com.calnorel.http.SbGetRequest;

import java.util.List;

public class Geography extends SbAbstractOpenApi {
	public static List<StateDisplay> findStates(String token) throws SbException {
		final String method = "country/US/states.{format}?token={token}";
		return new SbGetRequest().execute(method, List.class, "json", token);
	}
}
