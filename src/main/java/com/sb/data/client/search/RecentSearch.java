/*
 * Records one earlier search as a bean exposed to Jackson and the WebServiceValue mapping under
 * keys equal to its field names; all three fields start null and the setters store values without
 * checks.
 */
package com.sb.data.client.search;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

import java.io.Serializable;
import java.util.Date;

/**
 * A search the user made earlier: the query text, what was searched for and when.
 */
@LegacyType("com.sb.data.client.search.RecentSearch")
@WebServiceValue("recentSearch")
public class RecentSearch implements Serializable, IsSerializable, WebServiceObject {

	private static final long serialVersionUID = 1L;
	private String query;
	private SearchType searchType;
	private Date timeCreated;

	@JsonProperty("query")
	@WebServiceValue("query")
	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	@JsonProperty("searchType")
	@WebServiceValue("searchType")
	public SearchType getSearchType() {
		return searchType;
	}

	public void setSearchType(SearchType searchType) {
		this.searchType = searchType;
	}

	@JsonProperty("timeCreated")
	@WebServiceValue("timeCreated")
	public Date getTimeCreated() {
		return timeCreated;
	}

	/**
	 * Keeps the given Date object itself, so later changes to that object show up here;
	 * getTimeCreated likewise hands out this same object.
	 */
	public void setTimeCreated(Date timeCreated) {
		this.timeCreated = timeCreated;
	}
}
