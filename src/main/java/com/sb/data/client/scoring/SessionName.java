package com.sb.data.client.scoring;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

import java.io.Serializable;

/**
 * Display name of a scoring session, i.e. the name of the document or folder being studied.
 */
@LegacyType("com.sb.data.client.scoring.SessionName")
@WebServiceValue("sessionName")
public class SessionName implements Serializable, IsSerializable, WebServiceObject
{
    private static final long serialVersionUID = 1L;

    private String name;

    @JsonProperty("name")
    @WebServiceValue("name")
    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }
}
