package com.sb.data.client.document;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sb.data.client.search.SearchRelevancy;

/**
 * One document of a v2 document search or material list: the document under "data", how close
 * it is to the user ("relevancy") and its school ("network").
 */
public class SearchDocumentV2 {

	@SerializedName("relevancy")
	@Expose
	private SearchRelevancy relevancy;

	@SerializedName("data")
	@Expose
	private DocumentDisplay data;

	@SerializedName("network")
	@Expose
	private Network network;

	public SearchRelevancy getRelevancy() {
		return relevancy;
	}

	public DocumentDisplay getData() {
		return data;
	}

	public Network getNetwork() {
		return network;
	}
}
