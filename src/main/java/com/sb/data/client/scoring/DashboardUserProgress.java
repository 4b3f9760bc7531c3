package com.sb.data.client.scoring;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.user.InvitationStatus;

import java.util.List;

/**
 * Hold all the recorded scoring information for a given user.
 */
@LegacyType("com.sb.data.client.scoring.DashboardUserProgress")
public class DashboardUserProgress
{
    /** The user's name */
    @JsonProperty
    private String name;

    /** The user's ID */
    @JsonProperty
    private int id;

    /** The user's status. */
    @JsonProperty
    private InvitationStatus.Status status;

    /** The overall average of all the student's scores. */
    @JsonProperty
    private int averageProgress;

    /** The overall total of all the student's sessions. */
    @JsonProperty
    private int totalSessions;

    /** The last N scores recorded for the student */
    @JsonProperty
    private List<int[]> recentScores;

    /** Stats for all the cards in the deck that the student has taken. */
    @JsonProperty
    private List<DashboardUserCardProgress> cards;

    /** Link to thumbnail */
    @JsonProperty
    private String thumbnail;

    /** String used for sorting. */
    private String sortString;

    /**
     * @return The name
     */
    public String getName()
    {
        return name;
    }

    /**
     * @param name
     *        The name to set
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * @return The id
     */
    public int getId()
    {
        return id;
    }

    /**
     * @param id
     *        The id to set
     */
    public void setId(int id)
    {
        this.id = id;
    }

    /**
     * @return The status
     */
    public InvitationStatus.Status getStatus()
    {
        // The dashboard student list uses this as its first sort key, by enum ordinal.
        return status;
    }

    /**
     * @param status
     *        The status to set
     */
    public void setStatus(InvitationStatus.Status status)
    {
        this.status = status;
    }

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
     * @return The recentScores
     */
    public List<int[]> getRecentScores()
    {
        // Returned as stored, so callers share the same list and arrays.
        return recentScores;
    }

    /**
     * @param recentScores
     *        The recentScores to set
     */
    public void setRecentScores(List<int[]> recentScores)
    {
        this.recentScores = recentScores;
    }

    /**
     * @return The cards
     */
    public List<DashboardUserCardProgress> getCards()
    {
        // Per-card stats in the order given. No sorting happens here, unlike the dashboard's card
        // list.
        return cards;
    }

    /**
     * @param cards
     *        The cards to set
     */
    public void setCards(List<DashboardUserCardProgress> cards)
    {
        this.cards = cards;
    }

    /**
     * @return The thumbnail
     */
    public String getThumbnail()
    {
        return thumbnail;
    }

    /**
     * @param thumbnail
     *        The thumbnail to set
     */
    public void setThumbnail(String thumbnail)
    {
        this.thumbnail = thumbnail;
    }

    /**
     * @return The sortString
     */
    public String getSortString()
    {
        // Never null once the setter has run, but null before that.
        return sortString;
    }

    /**
     * @param sortString
     *        The sortString to set
     */
    public void setSortString(String sortString)
    {
        // Null becomes the empty string and the value is lower-cased with the default locale. The
        // dashboard student sort therefore compares case-insensitively and never reads null from a
        // value set here.
        if (sortString == null) {
            sortString = "";
        }

        // Set it to the lower case
        this.sortString = sortString.toLowerCase();
    }
}
