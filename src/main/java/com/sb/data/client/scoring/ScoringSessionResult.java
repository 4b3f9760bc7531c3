package com.sb.data.client.scoring;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

import java.io.Serializable;

/**
 * Outcome of an ended scoring session. The server fills it in asynchronously: complete stays false
 * and progressGraph null until the results are ready.
 */
@LegacyType("com.sb.data.client.scoring.ScoringSessionResult")
@WebServiceValue("scoringSessionResult")
public class ScoringSessionResult implements Serializable, IsSerializable, WebServiceObject
{
    private static final long serialVersionUID = 1L;

    private boolean complete;

    private int correctCards;

    private int incorrectCards;

    private int studiedCards;

    private int notStudied;

    private GraphResult progressGraph;

    private String circleGraph;

    @JsonProperty("complete")
    @WebServiceValue("complete")
    public boolean isComplete()
    {
        return complete;
    }

    public void setComplete(boolean complete)
    {
        this.complete = complete;
    }

    @JsonProperty("correctCards")
    @WebServiceValue("correctCards")
    public int getCorrectCards()
    {
        return correctCards;
    }

    public void setCorrectCards(int correctCards)
    {
        this.correctCards = correctCards;
    }

    @JsonProperty("incorrectCards")
    @WebServiceValue("incorrectCards")
    public int getIncorrectCards()
    {
        return incorrectCards;
    }

    public void setIncorrectCards(int incorrectCards)
    {
        this.incorrectCards = incorrectCards;
    }

    /**
     * Cards answered in the session, right or wrong.
     */
    @JsonProperty("studiedCards")
    @WebServiceValue("studiedCards")
    public int getStudiedCards()
    {
        return studiedCards;
    }

    public void setStudiedCards(int studiedCards)
    {
        this.studiedCards = studiedCards;
    }

    /**
     * Cards of the session that were not answered.
     */
    @JsonProperty("notStudied")
    @WebServiceValue("notStudied")
    public int getNotStudied()
    {
        return notStudied;
    }

    public void setNotStudied(int notStudied)
    {
        this.notStudied = notStudied;
    }

    /**
     * Overall progress score of the studied document or folder, with its graph url.
     */
    @JsonProperty("progressGraph")
    @WebServiceValue("progressGraph")
    public GraphResult getProgressGraph()
    {
        return progressGraph;
    }

    public void setProgressGraph(GraphResult progressGraph)
    {
        this.progressGraph = progressGraph;
    }

    /**
     * Url of the right/wrong/not studied circle graph.
     */
    @JsonProperty("circleGraph")
    @WebServiceValue("circleGraph")
    public String getCircleGraph()
    {
        return circleGraph;
    }

    public void setCircleGraph(String circleGraph)
    {
        this.circleGraph = circleGraph;
    }
}
