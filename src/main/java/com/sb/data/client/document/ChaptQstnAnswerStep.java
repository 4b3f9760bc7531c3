package com.sb.data.client.document;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One step of the worked answer to a textbook question: its name and its content as HTML.
 */
public class ChaptQstnAnswerStep {

	@SerializedName("name")
	@Expose
	private String name;

	@SerializedName("content")
	@Expose
	private String content;

	public ChaptQstnAnswerStep(String name, String content) {
		this.name = name;
		this.content = content;
	}

	public String getContent() {
		return content;
	}
}
