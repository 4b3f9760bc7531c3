package com.calnorel.ui.quiz;

import com.sb.data.client.quiz.question.QuizQuestion;

/**
 * Told by a quiz question view when the user answers its question.
 */
public interface OnQuestionAnsweredHandler {

    /**
     * @param animatePageChange whether the pager should wait and animate before moving on
     */
    void questionAnswered(QuizQuestion question, boolean correct, boolean animatePageChange);
}
