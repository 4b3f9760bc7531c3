/*
 * Holds per-filter counts, a progress value and a graph link for a session. The annotated getters
 * expose them to JSON and the web-service layer, while the sized graph URL is built on demand from
 * the stored base link.
 */
package com.sb.data.client.scoring;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

import java.io.Serializable;
import java.util.Map;

/**
 * Holds the session filter counts, the progress and the progress graph link.
 */
@LegacyType("com.sb.data.client.scoring.SessionInfo")
@WebServiceValue("sessionInfo")
public class SessionInfo implements Serializable, IsSerializable, WebServiceObject
{
    private static final long serialVersionUID = 1L;

    private Map<SessionFilter, Integer> filterTypes;
    /**
     * Boxed so that a progress value that was never set stays null rather than reading as zero.
     */
    private Integer progress;
    private String progressGraphUrl;

    public SessionInfo()
    {}

    @JsonProperty("filterTypes")
    @WebServiceValue("filterTypes")
    public Map<SessionFilter, Integer> getFilterTypes()
    {
        return filterTypes;
    }

    public void setFilterTypes(Map<SessionFilter, Integer> filterTypes)
    {
        this.filterTypes = filterTypes;
    }

    public String getProgressGraphUrl(int width, int height)
    {
        // Appends the size straight onto the stored link with no separator, so a link "base/" with
        // width 200 and height 100 yields "base/200x100". A null link stays null instead of
        // becoming "null200x100".
        return progressGraphUrl != null ? progressGraphUrl + width + "x" + height : progressGraphUrl;
    }

    @JsonProperty("progressGraphUrl")
    @WebServiceValue("progressGraphUrl")
    public String getProgressGraphUrl()
    {
        return progressGraphUrl;
    }

    public void setProgressGraphUrl(String progressGraphUrl)
    {
        this.progressGraphUrl = progressGraphUrl;
    }

    public void setProgress(Integer progress)
    {
        this.progress = progress;
    }

    @JsonProperty("progress")
    @WebServiceValue("progress")
    public Integer getProgress()
    {
        return progress;
    }
}
