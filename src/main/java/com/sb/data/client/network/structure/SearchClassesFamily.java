package com.sb.data.client.network.structure;

import com.sb.data.client.search.SearchRelevancy;

/**
 * One course (family) found by the v2 class search, with how close it is to the user.
 */
public class SearchClassesFamily {

	private SearchRelevancy relevancy;
	private FamilyDisplay data;

	public SearchRelevancy getRelevancy() {
		return relevancy;
	}

	public void setRelevancy(SearchRelevancy relevancy) {
		this.relevancy = relevancy;
	}

	public FamilyDisplay getData() {
		return data;
	}

	public void setData(FamilyDisplay data) {
		this.data = data;
	}
}
