/*
 * Carries one score together with its graph link. The annotated getters expose them as score and
 * url to both JSON and the web-service layer, and the no-argument constructor starts them at zero
 * and an empty string rather than null.
 */
package com.sb.data.client.scoring;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

import java.io.Serializable;
import java.util.Map;

@LegacyType("com.sb.data.client.scoring.GraphResult")
@WebServiceValue("graph")
public class GraphResult implements Serializable, WebServiceObject
{
    private static final long serialVersionUID = 1L;

    private int    score;

    private String url;

    public GraphResult()
    {
        score = 0;
        url = "";
    }

    public GraphResult(Map<Integer, String> result)
    {
        // Only the first key the map's iterator yields is used. With several entries the choice
        // follows the map's iteration order, and an empty map throws NoSuchElementException.
        score = result.keySet().iterator().next();
        url = result.get(score);
    }

    public void setScore(int score)
    {
        this.score = score;
    }

    @JsonProperty("score")
    @WebServiceValue("score")
    public int getScore()
    {
        return score;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    @JsonProperty("url")
    @WebServiceValue("url")
    public String getUrl()
    {
        return url;
    }

}
