/*
 * Records which question types a quiz should include, how many items to study and whether the
 * definition is shown first. The type set is kept private: the getter returns a copy and the
 * setter copies the argument's contents in, so outside sets never share it.
 */
package com.sb.data.client.quiz;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.quiz.question.QuestionType;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class QuizPreferences implements IsSerializable {

	public static final int DEFAULT_STUDY_SIZE = 20;

	/**
	 * A set, so adding a type twice has no effect and getNumberOfQuestionTypes counts distinct
	 * types.
	 */
	private Set<QuestionType> types = new HashSet<QuestionType>();
	/**
	 * Starts at 20 unless changed; setStudySize accepts any int without checks.
	 */
	private int studySize = DEFAULT_STUDY_SIZE;
	private boolean definitionFirst;
	
	public QuizPreferences() {}
	
	/**
	 * Creates an instance with the specified question types and default study size
	 * @param multipleChoiceQuestions
	 * @param trueFalseQuestions
	 * @param fillInTheBlankQuestions
	 */
	public QuizPreferences(
						   boolean multipleChoiceQuestions,
						   boolean trueFalseQuestions,
						   boolean fillInTheBlankQuestions) {
		
		// E.g. (true, false, true) yields two types, multiple choice and fill in the blank, with
		// the study size left at 20.
		if (multipleChoiceQuestions) this.types.add(QuestionType.MULTIPLE_CHOICE);
		if (trueFalseQuestions) this.types.add(QuestionType.TRUE_FALSE);
		if (fillInTheBlankQuestions) this.types.add(QuestionType.FILL_IN_THE_BLANK);
	}
	
	public void addQuestionTypes(QuestionType... types) {
		this.types.addAll(Arrays.asList(types));
	}

	public void removeQuestionType(QuestionType type) {
		this.types.remove(type);
	}
	
	public boolean hasQuestionType(QuestionType type) {
		return types.contains(type);
	}
	
	public Set<QuestionType> getQuestionTypes() {
		return new HashSet<QuestionType>(types);
	}
	
	public void setQuestionTypes(Set<QuestionType> types) {
		this.types.clear();
		this.types.addAll(types);
	}


	public int getStudySize() {
		return studySize;
	}

	public void setStudySize(int studySize) {
		this.studySize = studySize;
	}

	public boolean isDefinitionFirst() {
		return definitionFirst;
	}

	public void setDefinitionFirst(boolean definitionFirst) {
		this.definitionFirst = definitionFirst;
	}

	public int getNumberOfQuestionTypes() {
		return types.size();
	}
}
