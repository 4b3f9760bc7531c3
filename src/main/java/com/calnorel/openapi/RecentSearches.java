/*
 * Fetches the user's recent searches as a list with one GET, passing "json" for the format and the
 * token.
 */
package com.calnorel.openapi;

import com.sb.data.client.search.RecentSearch;
import com.calnorel.exception.SbException;
import com.calnorel.http.SbGetRequest;

import java.util.List;

public class RecentSearches extends SbAbstractOpenApi {

	public static List<RecentSearch> findSearches(String token) throws SbException {
		final String method = "search/recent.{format}?token={token}";
		return new SbGetRequest().execute(method, List.class, "json", token);
	}

}
