package com.sb.data.client.document;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The worked answer to one textbook question (getAnswersForChapterQuestionsIdRx), step by step.
 */
public class ChapterAnswers {

	/**
	 * Starts as an empty list, so a response without "steps" reads as no steps.
	 */
	@SerializedName("steps")
	@Expose
	private List<ChaptQstnAnswerStep> steps = new ArrayList<>();

	public List<ChaptQstnAnswerStep> getSteps() {
		return steps;
	}
}
