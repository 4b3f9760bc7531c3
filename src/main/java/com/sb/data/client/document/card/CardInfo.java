package com.sb.data.client.document.card;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The short JSON form of a card on the dashboards: its id and its front as HTML.
 */
public class CardInfo
{
    /** The card id */
    @JsonProperty
    private Integer id;

    /** The front of the card as HTML */
    @JsonProperty
    private String text;

    public Integer getId()
    {
        return id;
    }

    public void setId(Integer id)
    {
        this.id = id;
    }

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
    }
}
