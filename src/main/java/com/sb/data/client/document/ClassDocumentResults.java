package com.sb.data.client.document;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of the documents of a class or folder.
 */
public class ClassDocumentResults {

	@SerializedName("results")
	@Expose
	private List<SearchDocumentV2> results;

	/**
	 * All documents matching, over every page.
	 */
	@SerializedName("totalResults")
	@Expose
	private int totalResults;

	/**
	 * All documents matching in the class's groups, over every page; null when not counted.
	 */
	@SerializedName("totalResultsInGroups")
	@Expose
	private Integer totalResultsInGroups;

	public List<SearchDocumentV2> getResults() {
		return results;
	}

	public int getTotalResults() {
		return totalResults;
	}

	public Integer getTotalResultsInGroups() {
		return totalResultsInGroups;
	}
}
