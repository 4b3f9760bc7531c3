/*
 * Holds one study session's settings in a Serializable object: filter, session type, shown side,
 * card count, current index and which quiz question types are on. setSessionPreferences copies
 * type, filter and card count out of a SessionPreferences into this object's own fields, but the
 * single-field setters change only those fields, so the two can differ afterwards. The quiz flags
 * live in a three-slot boolean array reached through fixed index constants, and getQuizPreferences
 * builds a new QuizPreferences from them. toString prints a compact summary for logging.
 */
package com.calnorel.ui.deckpage;

import com.sb.data.client.quiz.QuizPreferences;
import com.sb.data.client.scoring.SessionFilter;
import com.sb.data.client.scoring.SessionPreferences;
import com.sb.data.client.scoring.SessionType;

import java.io.Serializable;
import java.util.ArrayList;

public class ScoringSessionPreferences implements Serializable {

    private static final String TAG = ScoringSessionPreferences.class.getSimpleName();

    /**
     * Slots in quizQuestionPreferences; the array has exactly three entries, one per constant.
     */
    private static final int MULTIPLE_CHOICE_QUESTION_PREF_INDEX = 0;
    private static final int TRUE_FALSE_QUESTION_PREF_INDEX = 1;
    private static final int FILL_IN_THE_BLANK_QUESTION_PREF_INDEX = 2;

    private SessionFilter sessionFilter = SessionFilter.ALL_IN_ORDER;
    private SessionType sessionType = SessionType.FLASHCARDS;
    private int sideChoice = 0;
    /**
     * All three question types start enabled.
     */
    private boolean[] quizQuestionPreferences = new boolean[]{true, true, true};
    private int currentSessionIndex;
    private int numCards = 20;
    /**
     * howMany is kept apart from numCards; setNumCards does not update it, and setHowMany does not
     * update numCards.
     */
    private String howMany = "20";
    private SessionPreferences sessionPreferences = new SessionPreferences();

    public SessionPreferences getSessionPreferences() {
        return sessionPreferences;
    }

    /**
     * Keeps the reference, then copies session type, filter and card count into their own fields;
     * side choice, howMany and the quiz flags stay unchanged. A null argument throws
     * NullPointerException at the first getter call.
     */
    public void setSessionPreferences(SessionPreferences sessionPreferences) {
        this.sessionPreferences = sessionPreferences;
        // Save the preferences individually
        setSessionType(sessionPreferences.getSessionType());
        setSessionFilter(sessionPreferences.getSessionFilter());
        setNumCards(sessionPreferences.getNumCards());
    }

    public void setCurrentSessionIndex(int currentIndex) {
        this.currentSessionIndex = currentIndex;
    }

    /**
     * Returns currentSessionIndex, as set by setCurrentSessionIndex.
     */
    public int getCurrentIndex() {
        return currentSessionIndex;
    }

    public SessionFilter getSessionFilter() {
        return sessionFilter;
    }

    public void setSessionFilter(SessionFilter sessionFilter) {
        this.sessionFilter = sessionFilter;
    }

    public int getNumCards() {
        return numCards;
    }

    public void setNumCards(int numCards) {
        this.numCards = numCards;
    }

    public String getHowMany() {
        return this.howMany;
    }

    public void setHowMany(String howMany) {
        this.howMany = howMany;
    }

    public SessionType getSessionType() {
        return sessionType;
    }

    public void setSessionType(SessionType sessionType) {
        this.sessionType = sessionType;
    }

    public int getSideChoice() {
        return sideChoice;
    }

    public void setSideChoice(int sideChoice) {
        this.sideChoice = sideChoice;
    }

    /**
     * Returns the internal array itself, so writes through it change this object's flags.
     */
    public boolean[] getQuizQuestionPreferences() {
        return quizQuestionPreferences;
    }

    /**
     * Arguments go in slot order: multiple choice, true/false, fill in the blank.
     */
    public void setQuizQuestionPreferences(boolean multipleChoice, boolean trueFalse, boolean fillInTheBlank) {
        quizQuestionPreferences[MULTIPLE_CHOICE_QUESTION_PREF_INDEX] = multipleChoice;
        quizQuestionPreferences[TRUE_FALSE_QUESTION_PREF_INDEX] = trueFalse;
        quizQuestionPreferences[FILL_IN_THE_BLANK_QUESTION_PREF_INDEX] = fillInTheBlank;
    }

    public boolean getMultipleChoiceQuestionPreference() {
        return quizQuestionPreferences[MULTIPLE_CHOICE_QUESTION_PREF_INDEX];
    }

    public void setMultipleChoiceQuestionPreference(boolean multipleChoiceQuestionPreference) {
        quizQuestionPreferences[MULTIPLE_CHOICE_QUESTION_PREF_INDEX] = multipleChoiceQuestionPreference;
    }

    public boolean getTrueFalseQuestionPreference() {
        return quizQuestionPreferences[TRUE_FALSE_QUESTION_PREF_INDEX];
    }

    public void setTrueFalseQuestionPreference(boolean trueFalseQuestionPreference) {
        quizQuestionPreferences[TRUE_FALSE_QUESTION_PREF_INDEX] = trueFalseQuestionPreference;
    }

    public boolean getFillInTheBlankQuestionPreference() {
        return quizQuestionPreferences[FILL_IN_THE_BLANK_QUESTION_PREF_INDEX];
    }

    public void setFillInTheBlankQuestionPreference(boolean fillInTheBlankQuestionPreference) {
        quizQuestionPreferences[FILL_IN_THE_BLANK_QUESTION_PREF_INDEX] = fillInTheBlankQuestionPreference;
    }

    /**
     * A new QuizPreferences is built on each call from the flags at that moment, so later flag
     * changes do not reach an instance already returned.
     */
    public QuizPreferences getQuizPreferences() {
        return new QuizPreferences(
                getMultipleChoiceQuestionPreference(),
                getTrueFalseQuestionPreference(),
                getFillInTheBlankQuestionPreference());
    }

    /**
     * The quiz flags are printed only for QUIZ sessions; howMany and sessionPreferences are never
     * printed. For example: "ScoringSessionPreferences{sessionFilter=ALL_IN_ORDER,
     * sessionType=FLASHCARDS, sideChoice=TERM, numCards=20, currentSessionIndex=0}".
     */
    @Override
    public String toString() {
        StringBuilder mb = new StringBuilder("ScoringSessionPreferences{");

        mb.append("sessionFilter=").append(sessionFilter);
        mb.append(", sessionType=").append(sessionType);
        mb.append(", sideChoice=").append(getSideChoiceString());
        mb.append(", numCards=").append(numCards);
        mb.append(", currentSessionIndex=").append(currentSessionIndex);

        if (sessionType == SessionType.QUIZ) {
            mb.append(", quizQuestionPreferences=").append(getQuizPrefsString());
        }

        mb.append('}');
        return mb.toString();
    }

    /**
     * 0 maps to TERM and 1 to DEFINITION; any other value is printed as its number, so 2 gives
     * "2".
     */
    private String getSideChoiceString() {
        String sideChoice;
        switch (this.sideChoice) {
            case 0:
                sideChoice = "TERM";
                break;
            case 1:
                sideChoice = "DEFINITION";
                break;
            default:
                sideChoice = String.valueOf(this.sideChoice);
                break;
        }
        return sideChoice;
    }

    private String getQuizPrefsString() {
        ArrayList<String> sessionPrefsStringList = new ArrayList<>();

        // For example, {true, false, true} gives "[MC, FB]", and all false gives "[]".
        if (quizQuestionPreferences[MULTIPLE_CHOICE_QUESTION_PREF_INDEX]) {
            sessionPrefsStringList.add("MC");
        }

        if (quizQuestionPreferences[TRUE_FALSE_QUESTION_PREF_INDEX]) {
            sessionPrefsStringList.add("TF");
        }

        if (quizQuestionPreferences[FILL_IN_THE_BLANK_QUESTION_PREF_INDEX]) {
            sessionPrefsStringList.add("FB");
        }

        return sessionPrefsStringList.toString();
    }

}
