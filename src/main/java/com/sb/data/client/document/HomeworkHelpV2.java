package com.sb.data.client.document;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The answers of a homework help search (homeworkHelpSearchPostRx).
 */
public class HomeworkHelpV2 {

	/**
	 * Starts as an empty list, so a response without "results" reads as no answers.
	 */
	@SerializedName("results")
	@Expose
	private List<HomeworkHelpResult> results = new ArrayList<>();

	public List<HomeworkHelpResult> getResults() {
		return results;
	}
}
