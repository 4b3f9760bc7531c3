package com.sb.data.client.network.structure;

import java.util.List;

/**
 * Classmates and coursemates of a class, as returned by the v2 classmate endpoints.
 */
public class ClassMatesCourseMatesResults {

	private List<ClassMateResultV2> results;

	public List<ClassMateResultV2> getResults() {
		return results;
	}

	public void setResults(List<ClassMateResultV2> results) {
		this.results = results;
	}
}
