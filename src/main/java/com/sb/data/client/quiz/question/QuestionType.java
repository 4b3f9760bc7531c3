package com.sb.data.client.quiz.question;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

/**
 * Kinds of quiz question. Each QuizQuestion subclass fixes its type in its constructor.
 */
public enum QuestionType implements Serializable, IsSerializable {
	MULTIPLE_CHOICE,
	TRUE_FALSE,
	FILL_IN_THE_BLANK;
}
