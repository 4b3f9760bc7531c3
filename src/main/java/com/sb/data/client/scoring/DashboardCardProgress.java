package com.sb.data.client.scoring;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sb.client.utils.CardUtils;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.document.card.CardDisplay;
import com.sb.data.client.document.card.CardInfo;

/**
 * Holds standard card info, and aggregated data about how the class is
 * progressing with it.
 */
@LegacyType("com.sb.data.client.scoring.DashboardCardProgress")
public class DashboardCardProgress
{
    /** The common, non-progress information about the card. */
    private CardDisplay data;

    /** The average progress of the students on the card. */
    @JsonProperty
    private int averageProgress;

    /** The total sessions */
    @JsonProperty
    private int totalSessions;

    /** The total avg sessions per student */
    @JsonProperty
    private int averageSessions;

    /**
     * @return The total sessions
     */
    public int getTotalSessions()
    {
        return totalSessions;
    }

    /**
     * @param totalSessions
     *        The total sessions to set
     */
    public void setTotalSessions(int totalSessions)
    {
        this.totalSessions = totalSessions;
    }

    /**
     * @return The average sessions
     */
    public int getAverageSessions()
    {
        return averageSessions;
    }

    /**
     * @param averageSessions
     *        The averageSession to set
     */
    public void setAverageSessions(int averageSessions)
    {
        this.averageSessions = averageSessions;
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
     * @return The data
     */
    @JsonProperty("data")
    private CardInfo getCardData()
    {
        // This is serialized as "data" in place of the display field, which has no JSON
        // annotation. Only the card id and its HTML text are sent. A missing display gives null,
        // not an empty card.
        CardInfo card = null;
        if (data != null) {
            card = new CardInfo();
            // A non-null display is expected to carry a card key, whose id becomes the card id.
            card.setId(data.getCardKey().getId());
            card.setText(CardUtils.extractHTMLString(data));
        }

        return card;
    }

    /**
     * @return The data
     */
    public CardDisplay getData()
    {
        // Returns the full display object. The JSON form is the reduced CardInfo built by
        // getCardData.
        return data;
    }

    /**
     * @param data
     *        The data to set
     */
    public void setData(CardDisplay data)
    {
        this.data = data;
    }
}
