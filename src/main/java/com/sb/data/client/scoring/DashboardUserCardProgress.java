package com.sb.data.client.scoring;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sb.data.client.common.LegacyType;

import java.util.ArrayList;
import java.util.List;

/**
 * Hold a user's recent scoring data for a card, along with a reference to the card.
 */
@LegacyType("com.sb.data.client.scoring.DashboardUserCardProgress")
public class DashboardUserCardProgress
{
    /** The overall average of all the student's scores on this card. */
    @JsonProperty
    private int averageProgress;

    /** The total number of the student's sessions on this card. */
    @JsonProperty
    private int totalSessions;

    /** The last N scores recorded for the student. */
    private List<Boolean> recentScores;

    /** The card ID. */
    @JsonProperty("card")
    private int cardID;

    /**
     * @return The averageProgress
     */
    public int getAverageProgress()
    {
        return averageProgress;
    }

    /**
     * @param averageProgress
     *        The averageProgress to set
     */
    public void setAverageProgress(int averageProgress)
    {
        this.averageProgress = averageProgress;
    }

    /**
     * @return The totalSessions
     */
    public int getTotalSessions()
    {
        return totalSessions;
    }

    /**
     * @param totalSessions
     *        The totalSessions to set
     */
    public void setTotalSessions(int totalSessions)
    {
        this.totalSessions = totalSessions;
    }

    /**
     * @return The cardID
     */
    public int getCardID()
    {
        return cardID;
    }

    /**
     * @param cardID
     *        The cardID to set
     */
    public void setCardID(int cardID)
    {
        this.cardID = cardID;
    }

    /**
     * @return The recentScores
     */
    @JsonProperty
    public List<Integer> getRecentScores()
    {
        // This is the JSON form of the recent scores. Each flag becomes 1 for true and 0 for false
        // or null, so [true, null, false] is sent as [1, 0, 0].
        List<Integer> retval = new ArrayList<Integer>();

        // An unset list yields an empty list, never null.
        if (recentScores != null) {
            for (Boolean score : recentScores) {
                retval.add(((score == null) || !score) ? 0 : 1);
            }
        }

        return retval;
    }

    /**
     * @param recentScores
     *        The recentScores to set
     */
    public void setRecentScores(List<Boolean> recentScores)
    {
        // The list is stored as given. The raw flags are not serialized; only the 0/1 list from
        // the getter is.
        this.recentScores = recentScores;
    }
}
