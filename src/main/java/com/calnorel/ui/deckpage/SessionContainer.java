package com.calnorel.ui.deckpage;

import com.sb.data.client.quiz.Quiz;
import com.sb.data.client.scoring.ScoringSession;

/**
 * Result of starting a study session: the scoring session and, for a quiz, its questions.
 */
public class SessionContainer {

    private final ScoringSession session;
    private final Quiz quiz;

    public SessionContainer(ScoringSession session, Quiz quiz) {
        this.session = session;
        this.quiz = quiz;
    }

    public ScoringSession getSession() {
        return session;
    }

    public Quiz getQuiz() {
        return quiz;
    }
}
