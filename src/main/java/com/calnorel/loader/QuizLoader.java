/*
 * Asks the backend to build a quiz for an existing scoring session, passing the requested number
 * of questions and which question kinds (multiple choice, true/false, fill in the blank) to
 * include.
 */
package com.calnorel.loader;

import android.content.Context;

import com.sb.data.client.quiz.Quiz;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.Scoring;
import com.calnorel.util.Log;

public class QuizLoader extends SbAsyncTaskLoader<Quiz> {

    private final String token;
    private final String sessionID;
    private int quizSize;
    /**
     * These true defaults are always overwritten by the constructor's arguments.
     */
    private boolean multipleChoice = true;
    private boolean trueFalse= true;
    private boolean fillInTheBlank=true;
	private String docId;
    public QuizLoader(Context context, String token, String sessionID,
    		int quizSize, boolean multipleChoice, boolean trueFalse,
    		boolean fillInTheBlank) {
        super(context);
        this.token = token;
        this.sessionID = sessionID;

        this.multipleChoice=multipleChoice;
        this.trueFalse=trueFalse;
        this.fillInTheBlank=fillInTheBlank;
        this.quizSize=quizSize;
    }

    @Override
    public Quiz load() throws SbException {
        Log.d("quizzing loader", " loading?");
        return Scoring.createQuiz(token, sessionID, quizSize, multipleChoice, trueFalse, fillInTheBlank);
    }

}
