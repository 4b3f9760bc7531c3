/*
 * Links each session type choice in a picker to its label resource, its row position and the
 * SessionType it stands for. The labels from toStringArray and the constants from fromPosition
 * both follow declaration order, so row i stays paired with the same type. fromSessionType maps a
 * stored type back to a row and falls back to FLASHCARDS.
 */
package com.calnorel.ui.deckpage;

import android.content.Context;

import com.sb.data.client.scoring.SessionType;
import com.calnorel.R;

import java.util.ArrayList;

public enum SessionTypeSelectionEnum {

    /**
     * Each position value equals the constant's declaration index, which fromPosition relies on.
     */
    FLASHCARDS(R.string.picker_flashcards, 0, SessionType.FLASHCARDS),
    PREVIEW(R.string.picker_review_sheets, 1, SessionType.PREVIEW),
    QUIZ(R.string.picker_quiz, 2, SessionType.QUIZ);

    private final int labelId;
    private final int position;
    private final SessionType sessionType;

    SessionTypeSelectionEnum(int label, int position, SessionType sessionType) {
        this.labelId = label;
        this.position = position;
        this.sessionType = sessionType;
    }

    /**
     * The array has one label per constant, in declaration order, so its index matches
     * getPosition.
     */
    public static String[] toStringArray(final Context context) {

        final String[] stringList = new String[SessionTypeSelectionEnum.values().length];
        final ArrayList<String> stringArrayList = new ArrayList<>(SessionTypeSelectionEnum.values().length);

        for (SessionTypeSelectionEnum sessionTypeSelectionEnum : SessionTypeSelectionEnum.values()) {
            stringArrayList.add(context.getResources().getString(sessionTypeSelectionEnum.labelId));
        }
        stringArrayList.toArray(stringList);

        return stringList;
    }

    /**
     * A type with no matching constant, including null, returns FLASHCARDS.
     */
    public static SessionTypeSelectionEnum fromSessionType(SessionType sessionType) {

        SessionTypeSelectionEnum result = FLASHCARDS;
        for (SessionTypeSelectionEnum sessionTypeSelectionEnum : SessionTypeSelectionEnum.values()) {
            if (sessionTypeSelectionEnum.getSessionType().equals(sessionType)) {
                result = sessionTypeSelectionEnum;
                break;
            }
        }
        return result;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Any position outside 0 to 2 throws ArrayIndexOutOfBoundsException; the position field is not
     * consulted.
     */
    public static SessionTypeSelectionEnum fromPosition(int position) {
        return SessionTypeSelectionEnum.values()[position];
    }

    public SessionType getSessionType() {
        return sessionType;
    }
}
