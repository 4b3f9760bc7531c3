package com.sb.data.client.quiz.question;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.document.card.CardDisplay;
import com.sb.data.client.webservice.WebServiceValue;

import java.util.List;

/**
 * A question whose answer is picked from several cards. correctIndex is the position of the right
 * card in the answers list.
 */
@LegacyType(value = "com.sb.data.client.quiz.question.MultipleChoiceQuestion")
public class MultipleChoiceQuestion extends QuizQuestion {

	private List<CardDisplay> answers;
	private int correctIndex;

	public MultipleChoiceQuestion() {
		super(QuestionType.MULTIPLE_CHOICE);
	}

  @JsonProperty("answers")
  @WebServiceValue("answers")
	public List<CardDisplay> getAnswers() {
		return answers;
	}

	public void setAnswers(List<CardDisplay> answers) {
		this.answers = answers;
	}

  @JsonProperty("correctIndex")
  @WebServiceValue("correctIndex")
	public int getCorrectIndex() {
		return correctIndex;
	}

	public void setCorrectIndex(int correctIndex) {
		this.correctIndex = correctIndex;
	}
}
