/*
 * Fetches the professor groups for a numeric familyId, which fills the path placeholder ahead of
 * "json" and the token.
 */
package com.calnorel.openapi;

import com.sb.data.client.network.structure.GroupDisplay;
import com.calnorel.exception.SbException;
import com.calnorel.http.SbGetRequest;

import java.util.List;

public class Professors extends SbAbstractOpenApi {
	public static List<GroupDisplay> getProfessors(String token, int familyId) throws SbException {
		final String method = "professors/{familyId}.{format}?token={token}";
		return new SbGetRequest().execute(method, List.class, familyId, "json", token);
	}
}
