/*
 * Pairs a group's display data with its network's display data so both travel as one value. Each
 * getter is exposed as a JSON property and as a web-service value named "group" or "network".
 * Either part may be null, as both are after the no-argument constructor, and the setters replace
 * a part without checks.
 */
package com.sb.data.client.folder;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.network.NetworkDisplay;
import com.sb.data.client.network.structure.GroupDisplay;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

/**
 * Wrapper class for the display information for a group and its associated network.
 */
@LegacyType("com.sb.data.client.folder.GroupInfo")
@WebServiceValue("groupInfo")
public class GroupInfo implements WebServiceObject
{
    private GroupDisplay groupDisplay = null;
    private NetworkDisplay networkDisplay = null;

    /**
     * Leaves both parts null until the setters run.
     */
    public GroupInfo() {};

    /**
     * Stores both references as passed, with no null checks.
     */
    public GroupInfo(GroupDisplay groupDisplay, NetworkDisplay networkDisplay)
    {
        this.groupDisplay = groupDisplay;
        this.networkDisplay = networkDisplay;

    }

    @JsonProperty
    @WebServiceValue("group")
    public GroupDisplay getGroupDisplay()
    {
        return groupDisplay;
    }

    public void setGroupDisplay(GroupDisplay groupDisplay)
    {
        this.groupDisplay = groupDisplay;
    }

    @JsonProperty
    @WebServiceValue("network")
    public NetworkDisplay getNetworkDisplay()
    {
        return networkDisplay;
    }

    public void setNetworkDisplay(NetworkDisplay networkDisplay)
    {
        this.networkDisplay = networkDisplay;
    }
}
