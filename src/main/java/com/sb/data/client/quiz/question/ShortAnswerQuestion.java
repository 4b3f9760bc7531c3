/*
 * Fill-in-the-blank question that carries a text answer. Its no-arg constructor fixes the type, so
 * Quiz's wrapper lists it among short answers.
 */
package com.sb.data.client.quiz.question;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.webservice.WebServiceValue;

@LegacyType(value = "com.sb.data.client.quiz.question.ShortAnswerQuestion")
public class ShortAnswerQuestion extends QuizQuestion{
	
	private String answer;
	
	public ShortAnswerQuestion(){
		super(QuestionType.FILL_IN_THE_BLANK);
	}
	
  @JsonProperty("answer")
  @WebServiceValue("answer")
	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

}
