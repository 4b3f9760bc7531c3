/*
 * Fetches the list of majors for a token with a single GET, using "json" as the format.
 */
package com.calnorel.openapi;

import com.sb.data.client.network.Major;
import com.calnorel.exception.SbException;
import com.calnorel.http.SbGetRequest;

import java.util.List;

public class Majors extends SbAbstractOpenApi {
	public static List<Major> findMajors(String token) throws SbException {
		String method = "majors.{format}?token={token}";
		return new SbGetRequest().execute(method, List.class, "json", token);
	}
}
