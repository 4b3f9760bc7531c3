/*
 * Enumerates the ways search results can be sorted, each constant carrying the field names passed
 * to its constructor.
 */
package com.sb.data.client.search;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public enum SortCategory implements Serializable, IsSerializable {
	TITLE("title"),
	CLICKS("views"),
	LIKES("likes"),
	CREATE_DATE("created_on"),
	TIME_UPDATED("time_updated"),
	SEARCH_SCORE("_score"),
	AUTHOR("owner"),
	SIZE("size"),
	FREQUENCY("frequency");

	private List<String> fields = new ArrayList<String>();

	private SortCategory(final String... fields) {
		for (final String field : fields) {
			this.fields.add(field);
		}
	}

	/**
	 * Returns the live list, so anything a caller adds changes that enum constant for the whole
	 * program.
	 */
	public List<String> getFields() {
		return this.fields;
	}
}
