/*
 * Base for quiz questions. It holds the question type, the card shown, the question's number, and
 * flags for answered, correct and touched, exposed to JSON and the web service under the names in
 * the annotations. Subclasses fix the type through the protected constructor. The type has no
 * setter, so it cannot change after construction.
 */
package com.sb.data.client.quiz.question;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.document.card.CardDisplay;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

import java.io.Serializable;

/* Abstract class that all Quiz Question Type sub-classes should extend
 * All sub-classes should make a default constructor and set the question type
 * using the protected constructor which takes a QuestionType
 * 
 */
@LegacyType(value = "com.sb.data.client.quiz.question.QuizQuestion")
@WebServiceValue ("quizQuestion")
public abstract class QuizQuestion implements IsSerializable, Serializable, WebServiceObject{

	private QuestionType type;
	private CardDisplay cardDisplay;
	// Quiz reads this only when answered is also set, so an unanswered question counts as neither
	// right nor wrong.
	private boolean correct;
	private boolean answered;
	private int questionNum;
	private boolean touched;
	
	// Leaves the type null. A question built this way reports no type and is left out of every
	// per-type list in Quiz's wrapper.
	public QuizQuestion() {
		this(null);
	}
	
	protected QuizQuestion(QuestionType type) {
		this.type = type;
	}
	
  @JsonProperty("isAnswered")
  @WebServiceValue("isAnswered")
	public boolean isAnswered() {
		return answered;
	}

	public void setAnswered(boolean answered) {
		this.answered = answered;
	}

  @JsonProperty("isCorrect")
  @WebServiceValue("isCorrect")
	public boolean isCorrect() {
		return correct;
	}

	public void setCorrect(boolean correct) {
		this.correct = correct;
	}

  @JsonProperty("questionType")
  @WebServiceValue("questionType")
	public QuestionType getType() {
		return this.type;
	}

  @JsonProperty("isTouched")
  @WebServiceValue("isTouched")
	public boolean isTouched() {
		return touched;
	}

	public void setTouched(boolean touched) {
		this.touched = touched;
	}

  @JsonProperty("cardDisplay")
  @WebServiceValue("cardDisplay")
	public CardDisplay getCardDisplay() {
		return this.cardDisplay;
	}

	public void setCardDisplay(CardDisplay cardDisplay) {
		this.cardDisplay = cardDisplay;
	}

  @JsonProperty("questionNumber")
  @WebServiceValue("questionNumber")
	public int getQuestionNum() {
		return questionNum;
	}

	public void setQuestionNum(int questionNum) {
		this.questionNum = questionNum;
	}

}
