/*
 * True/false question that pairs an answer card display with a boolean truth value, and fixes its
 * type at construction so Quiz's wrapper lists it among true/false questions.
 */
package com.sb.data.client.quiz.question;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.document.card.CardDisplay;
import com.sb.data.client.webservice.WebServiceValue;

@LegacyType(value = "com.sb.data.client.quiz.question.TrueFalseQuestion")
public class TrueFalseQuestion extends QuizQuestion {

	private boolean trueOrFalse;		//The true or false value of the question	
	private CardDisplay answer;
	
	public TrueFalseQuestion() {
		super(QuestionType.TRUE_FALSE);
	}
	
	public void setTrueOrFalse(boolean tOf) { trueOrFalse = tOf; }
	
	public void setAnswer(CardDisplay tfanswer){
		answer = tfanswer;
	}
	
	/**
	 * The truth value goes out under correctAnswer rather than under its field name.
	 */
	@JsonProperty("correctAnswer")
	@WebServiceValue("correctAnswer")
	public boolean isTrueOrFalse() {
		return trueOrFalse;
	}


  @JsonProperty("answer")
  @WebServiceValue("answer")
	public CardDisplay getAnswer() {
		return answer;
	}	
}
