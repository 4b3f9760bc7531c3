/*
 * Both like and unlike delegate to the three-argument like, which sends a GET to the document's
 * like endpoint and returns ok() of the string reply.
 */
package com.calnorel.openapi;

import com.calnorel.exception.SbException;
import com.calnorel.http.SbGetRequest;

public class Like extends SbAbstractOpenApi {

	public static boolean like(String token, String docId) throws SbException {
		return like(token, docId, true);
	}

	public static boolean unlike(String token, String docId) throws SbException {
		return like(token, docId, false);
	}

	public static boolean like(String token, String docId, boolean like) throws SbException {
		String method = "document/{docId}/like.{format}?token={token}";
		return ok(new SbGetRequest().execute(method, String.class, docId, "json", token));
	}
}
