package com.sb.data.client.document;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The id and name of a deck, as listed among the other decks of a class on the dashboard.
 */
public class DeckInfo
{
    /** The deck id */
    @JsonProperty
    private int id;

    /** The deck name */
    @JsonProperty
    private String name;

    public int getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }
}
