package com.sb.data.client.document;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A question many users are searching homework help for right now.
 */
public class HomeworkHelpTrending {

	@SerializedName("question")
	@Expose
	private String question;

	public String getQuestion() {
		return question;
	}
}
