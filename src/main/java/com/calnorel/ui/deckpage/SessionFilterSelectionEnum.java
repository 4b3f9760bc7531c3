/*
 * Links each session filter choice in a picker to its label resource, its row position and the
 * SessionFilter it stands for. toStringArray lists the labels in declaration order, and
 * fromPosition indexes values() in that same order, so a label's row and the enum returned for
 * that row match. fromSessionFilter maps a stored filter back to its constant for preselecting a
 * row.
 */
package com.calnorel.ui.deckpage;

import android.content.Context;

import com.sb.data.client.scoring.SessionFilter;
import com.calnorel.R;

import java.util.ArrayList;

public enum SessionFilterSelectionEnum {

    /**
     * Each position value equals the constant's declaration index; fromPosition ignores the field
     * and uses that index, so reordering the constants must keep the two equal.
     */
    SHUFFLED(R.string.picker_random, 0, SessionFilter.ALL_SHUFFLED),
    IN_ORDER(R.string.picker_in_order, 1, SessionFilter.ALL_IN_ORDER),
    HARDEST_TO_EASIEST(R.string.picker_hardest_to_easiest, 2, SessionFilter.HARDEST_TO_EASIEST),
    LEAST_STUDIED(R.string.picker_least_studied, 3, SessionFilter.LEAST_STUDIED),
    STUDY_THE_WRONGS(R.string.picker_study_the_wrongs, 4, SessionFilter.WRONGS);

    private final int labelId;
    private final int position;
    private final SessionFilter sessionFilter;

    SessionFilterSelectionEnum(int label, int position, SessionFilter sessionFilter) {
        this.labelId = label;
        this.position = position;
        this.sessionFilter = sessionFilter;
    }

    /**
     * Labels come out in values() order, one per constant, giving a five-entry array whose index i
     * matches fromPosition(i).
     */
    public static String[] toStringArray(final Context context) {

        final String[] stringList = new String[SessionFilterSelectionEnum.values().length];
        final ArrayList<String> stringArrayList = new ArrayList<>(SessionFilterSelectionEnum.values().length);

        for (SessionFilterSelectionEnum sessionFilterSelectionEnum : SessionFilterSelectionEnum.values()) {
            stringArrayList.add(context.getResources().getString(sessionFilterSelectionEnum.labelId));
        }
        stringArrayList.toArray(stringList);

        return stringList;
    }

    /**
     * A filter with no matching constant, including null, falls back to IN_ORDER, since equals on
     * a non-null constant returns false for null.
     */
    public static SessionFilterSelectionEnum fromSessionFilter(SessionFilter sessionFilter) {

        SessionFilterSelectionEnum result = IN_ORDER;
        for (SessionFilterSelectionEnum sessionFilterSelectionEnum : SessionFilterSelectionEnum.values()) {
            if (sessionFilterSelectionEnum.getSessionFilter().equals(sessionFilter)) {
                result = sessionFilterSelectionEnum;
                break;
            }
        }
        return result;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Indexes values() directly, so any position outside 0 to 4 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static SessionFilterSelectionEnum fromPosition(int position) {
        return SessionFilterSelectionEnum.values()[position];
    }

    public SessionFilter getSessionFilter() {
        return sessionFilter;
    }
}
