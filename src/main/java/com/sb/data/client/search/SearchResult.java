/*
 * Deprecated container that groups result lists by SearchRelevancy, keeping a list and a total for
 * each relevancy along with the filter that produced them. addResults appends to an existing list
 * and adds to its total. addResult appends one item without touching totals, which setTotalResult
 * overwrites directly. countResults counts the items actually held across all relevancies, which
 * can differ from the stored totals.
 */
package com.sb.data.client.search;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Deprecated
@LegacyType("com.sb.data.client.search.SearchResult")
@WebServiceValue("searchResult")
public class SearchResult<T> implements Serializable, IsSerializable, WebServiceObject {
	private static final long serialVersionUID = 1L;
	SearchFilter filter;
	Map<SearchRelevancy, List<T>> searchResults;
	Map<SearchRelevancy, Integer> totalResults;

	public SearchResult(final SearchFilter filter) {
		super();
		this.filter = filter;
		this.searchResults = new HashMap<SearchRelevancy, List<T>>();
		this.totalResults = new HashMap<SearchRelevancy, Integer>();
	}

	public SearchResult() {
		this(null);
	}

	/**
	 * The first call for a relevancy stores the caller's list itself rather than a copy, and later
	 * calls add into that same list; totals of 10 and then 5 for one relevancy store 15.
	 */
	public void addResults(final SearchRelevancy relevancy, final List<T> results, final int total) {
		final List<T> oldResults = this.searchResults.get(relevancy);
		if (oldResults == null) {
			this.searchResults.put(relevancy, results);
			this.totalResults.put(relevancy, total);
		} else {
			oldResults.addAll(results);
			final Integer oldTotal = this.totalResults.get(relevancy);
			// A missing total counts as 0, which happens when addResult created the list without
			// setting a total.
			this.totalResults.put(relevancy, (oldTotal == null ? 0 : oldTotal.intValue()) + total);
		}
	}

	public void addResult(final SearchRelevancy relevancy, final T result) {
		List<T> oldResults = this.searchResults.get(relevancy);
		if (oldResults == null) {
			oldResults = new ArrayList<T>();
			this.searchResults.put(relevancy, oldResults);
		}
		oldResults.add(result);
	}

	public void setTotalResult(final SearchRelevancy relevancy, final int total) {
		this.totalResults.put(relevancy, total);
	}

	public SearchFilter getFilter() {
		return this.filter;
	}

	public void setFilter(final SearchFilter filter) {
		this.filter = filter;
	}

	@JsonProperty("searchResults")
	@WebServiceValue("searchResults")
	public Map<SearchRelevancy, List<T>> getSearchResults() {
		return this.searchResults;
	}

	@JsonProperty("totalResults")
	@WebServiceValue("totalResults")
	public Map<SearchRelevancy, Integer> getTotalResults() {
		return this.totalResults;
	}

	@WebServiceValue("countResults")
	public int countResults() {
		int count = 0;

		// Sums the sizes of the held lists, not the values in totalResults.
		for (final SearchRelevancy r : this.searchResults.keySet()) {
			count += this.searchResults.get(r).size();
		}

		return count;
	}
}
