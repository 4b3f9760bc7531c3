/*
 * Holds a quiz's questions, its preferences and a session ID, and derives counts and card lists
 * from the questions in list order. For web-service and JSON output, getGeneratedQuestions wraps
 * the question list in QuizQuestionWrapper, which splits it into one list per question type. When
 * the wrapper is filled through its setters, each list is appended back into a single list.
 * getStudySize reads from the preferences, so preferences must be set before it is called.
 */
package com.sb.data.client.quiz;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.document.card.CardKey;
import com.sb.data.client.quiz.question.QuestionType;
import com.sb.data.client.quiz.question.QuizQuestion;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Client side representation of a quiz
 *
 */
@LegacyType(value = "com.sb.data.client.quiz.Quiz")
@WebServiceValue("quiz")
public class Quiz implements WebServiceObject, IsSerializable {

	/**
	 * The shared list that the counting and filtering methods walk. It may be null until set;
	 * getCurrentQuizSize and getQuestionTypes check for that, while the other loops expect it to
	 * be set.
	 */
	private List<QuizQuestion> quizQuestions;	
	private QuizPreferences preferences; 
	private String sessionID;

	public void setQuizQuestions(List<QuizQuestion> quizQuestions) {
		this.quizQuestions = quizQuestions;
	}	
	
	public List<QuizQuestion> getQuizQuestions() {
		return quizQuestions;
	}
	
	public void setQuizPreferences(QuizPreferences preferences) {
		this.preferences = preferences;
	}
	
	public QuizPreferences getQuizPreferences() {
		return preferences;
	}
	
	/**
	 * Counts answered questions whether right or wrong; e.g. five questions with two answered
	 * gives 2.
	 */
	public int getNumberAnswered() {
		int count = 0;
		
		for(QuizQuestion question : this.getQuizQuestions()) {
			if(question.isAnswered()) {
				count += 1;
			}
		}
		
		return count;
	}
	
	public int getCurrentQuizSize() {
		return quizQuestions == null ? 0 : getQuizQuestions().size();
	}
	
	/**
	 * Collects card keys of questions that are both answered and correct, in question order.
	 * Unanswered questions land in neither this list nor getWrongCards.
	 */
	public List<CardKey> getCorrectCards() {
		List<CardKey> results = new ArrayList<CardKey>();
		
		for(QuizQuestion question : this.getQuizQuestions()) {
			if(question.isAnswered() && question.isCorrect()) {
				results.add(question.getCardDisplay().getCardKey());
			}
		}
		
		return results;
	}

	/**
	 * Mirror of getCorrectCards: only answered questions whose correct flag is false.
	 */
	public List<CardKey> getWrongCards() {
		List<CardKey> results = new ArrayList<CardKey>();

		for(QuizQuestion question : this.getQuizQuestions()) {
			if(question.isAnswered() && !question.isCorrect()) {
				results.add(question.getCardDisplay().getCardKey());
			}
		}

		return results;
	}
	
	/**
	 * Returns the distinct types present; a null question list yields an empty set rather than an
	 * error.
	 */
	public Set<QuestionType> getQuestionTypes() {
		Set<QuestionType> results = new HashSet<QuestionType>();
		
		if (this.getQuizQuestions() != null) {
			for(QuizQuestion question : this.getQuizQuestions()) {
				results.add(question.getType());
			}
		}
		
		return results;
	}
	
	/**
	 * Exposed to the web service as quizSize and delegated to the preferences, so it throws a
	 * NullPointerException if preferences were never set.
	 */
	@WebServiceValue("quizSize")
	@Deprecated
	public int getStudySize() {
		return this.preferences.getStudySize();
	}

  @JsonProperty("sessionId")
  @WebServiceValue("sessionId")
	public String getSessionID() {
		return sessionID;
	}
	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}

  /**
   * Builds a fresh wrapper over the live question list on each call, so the per-type lists reflect
   * the questions at the moment of serialization.
   */
  @JsonProperty("generatedQuestions")
  @WebServiceValue("generatedQuestions")
  public WebServiceObject getGeneratedQuestions() {
    return new QuizQuestionWrapper(quizQuestions);
  }

  /**
   * Takes over the wrapper's list object itself, replacing any questions held before.
   */
  private void setGeneratedQuestions(QuizQuestionWrapper wrapper) {
	setQuizQuestions(wrapper.quizQuestions);
  }

  /**
   * Serializes questions as three lists keyed by type; the JSON names are singular while the
   * web-service names are plural. Only multiple choice, true/false and fill-in-the-blank questions
   * appear in any list.
   */
  public static class QuizQuestionWrapper implements WebServiceObject {

    private final List<QuizQuestion> quizQuestions;

    public QuizQuestionWrapper(List<QuizQuestion> quizQuestions) {
      this.quizQuestions = quizQuestions;
    }

	/**
	 * Starts with an empty mutable list so that each setter can append its group. E.g. two
	 * multiple-choice and three true/false inputs give one list of five, with multiple choice
	 * first if that setter runs first.
	 */
	public QuizQuestionWrapper() {
		this.quizQuestions = new ArrayList<QuizQuestion>();
	}

    @JsonProperty("MultipleChoiceQuizQuestion")
    @WebServiceValue("MultipleChoiceQuizQuestions")
  	public List<QuizQuestion> getMultipleChoice() {
  	  return filterByType(QuestionType.MULTIPLE_CHOICE);
  	}

	/**
	 * Appends rather than replaces, so calling it twice adds both batches.
	 */
	public void setMultipleChoice(List<QuizQuestion> questions){
		this.quizQuestions.addAll(questions);
	}

  	@JsonProperty("TrueFalseQuizQuestion")
  	@WebServiceValue("TrueFalseQuizQuestions")
  	public List<QuizQuestion> getTrueOrFalse() {
  	  return filterByType(QuestionType.TRUE_FALSE);
  	}

	public void setTrueOrFalse(List<QuizQuestion> questions){
		this.quizQuestions.addAll(questions);
	}

  	/**
  	 * Short answers are the FILL_IN_THE_BLANK type.
  	 */
  	@JsonProperty("ShortAnswerQuizQuestion")
  	@WebServiceValue("ShortAnswerQuizQuestions")
  	public List<QuizQuestion> getShortAnswer() {
  	  return filterByType(QuestionType.FILL_IN_THE_BLANK);
  	}

	public void setShortAnswer(List<QuizQuestion> questions){
		this.quizQuestions.addAll(questions);
	}

  	/**
  	 * Builds a new list on each call and keeps the source order, so edits to the result do not
  	 * change the wrapped list.
  	 */
  	private List<QuizQuestion> filterByType(QuestionType type) {
  	  List<QuizQuestion> list = new ArrayList<QuizQuestion>();

  	  for (QuizQuestion question : quizQuestions) {
  		if (question.getType() == type) list.add(question);
  	  }

  	  return list;
  	}
  }

}
