/*
 * Carries the details of a network request as a plain data holder: the requesting user, the
 * requested name, the network type and sub-type, the country and state keys, and the time of the
 * request. Its identity is the NetworkRequestKey, which getEntityKey returns, so the int
 * constructor and setNetworkRequestKey decide which key the entity reports. Every other field is
 * set and read through plain accessors with no checks, and each starts as null.
 */
package com.sb.data.client.network;

import com.sb.data.client.Entity;
import com.sb.data.client.EntityKey;
import com.sb.data.client.geographic.CountryKey;
import com.sb.data.client.geographic.StateKey;
import com.sb.data.client.user.UserKey;
import com.sb.data.client.webservice.WebServiceObject;

import java.util.Date;

public class NetworkRequestDisplay extends Entity implements WebServiceObject {
    private static final long serialVersionUID = 1L;

    private CountryKey country;
    private StateKey state;
    private NetworkSubTypeEnum networkSubType;
    private NetworkTypeEnum networkType;
    private Date timeRequested;
    private String name;
    private UserKey user;
    private NetworkRequestKey networkRequestKey;

    /**
     * Constructs an 'empty' instance - all fields will be null.
     */
    public NetworkRequestDisplay() {}

    /**
     * Constructs an instance that is initialized with an ID value.  All other
     * fields will be null.
     *
     * @param id
     */
    public NetworkRequestDisplay(final int id) {
        // Wraps the raw id in a NetworkRequestKey; this is the only field this constructor fills,
        // and the same key is what getEntityKey returns.
        this.networkRequestKey = new NetworkRequestKey(id);
    }

    /* (non-Javadoc)
     * @see com.sb.data.client.Entity#getEntityKey()
     */
    @Override
    public EntityKey getEntityKey() {
        // The entity key is the same field as the network request key, so replacing it through
        // setNetworkRequestKey changes this result too.
        return this.networkRequestKey;
    }

    public NetworkRequestKey getNetworkRequestKey() {
        return this.networkRequestKey;
    }

    public void setNetworkRequestKey(final NetworkRequestKey networkRequestKey) {
        this.networkRequestKey = networkRequestKey;
    }

    public CountryKey getCountry() {
        return this.country;
    }

    public void setCountry(final CountryKey country) {
        this.country = country;
    }

    public StateKey getState() {
        return this.state;
    }

    public void setState(final StateKey state) {
        this.state = state;
    }

    public NetworkSubTypeEnum getNetworkSubType() {
        return this.networkSubType;
    }

    public void setNetworkSubType(final NetworkSubTypeEnum networkSubType) {
        this.networkSubType = networkSubType;
    }

    public NetworkTypeEnum getNetworkType() {
        return this.networkType;
    }

    public void setNetworkType(final NetworkTypeEnum networkType) {
        this.networkType = networkType;
    }

    public Date getTimeRequested() {
        return this.timeRequested;
    }

    public void setTimeRequested(final Date timeRequested) {
        // Keeps the given Date object itself, not a copy, so later changes to that Date show
        // through getTimeRequested.
        this.timeRequested = timeRequested;
    }

    public String getName() {
        return this.name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public UserKey getUser() {
        return this.user;
    }

    public void setUser(final UserKey user) {
        this.user = user;
    }
    
    
}
