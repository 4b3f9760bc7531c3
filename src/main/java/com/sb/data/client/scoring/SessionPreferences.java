/*
 * Holds three study settings as a plain bean shared by Java serialization, GWT RPC, Jackson and
 * the WebServiceValue mapping; each getter publishes its value under the same key as its field,
 * and each setter stores its argument as given with no checks.
 */
package com.sb.data.client.scoring;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

import java.io.Serializable;

/**
 * The user's saved study settings: session type, card filter and number of cards.
 */
@LegacyType("com.sb.data.client.scoring.SessionPreferences")
@WebServiceValue("sessionPreferences")
public class SessionPreferences implements Serializable, IsSerializable, WebServiceObject
{
    private static final long serialVersionUID = 1L;

    /**
     * Null on a new instance until set, as is sessionFilter.
     */
    private SessionType sessionType;
    private SessionFilter sessionFilter;
    /**
     * A primitive, so it reads 0 before any setter call; any int, including 0 or a negative count,
     * is kept as given.
     */
    private int numCards;

    @JsonProperty("sessionType")
    @WebServiceValue("sessionType")
    public SessionType getSessionType()
    {
        return sessionType;
    }

    public void setSessionType(SessionType sessionType)
    {
        this.sessionType = sessionType;
    }

    @JsonProperty("sessionFilter")
    @WebServiceValue("sessionFilter")
    public SessionFilter getSessionFilter()
    {
        return sessionFilter;
    }

    public void setSessionFilter(SessionFilter sessionFilter)
    {
        this.sessionFilter = sessionFilter;
    }

    @JsonProperty("numCards")
    @WebServiceValue("numCards")
    public int getNumCards()
    {
        return numCards;
    }

    public void setNumCards(int numCards)
    {
        this.numCards = numCards;
    }
}
