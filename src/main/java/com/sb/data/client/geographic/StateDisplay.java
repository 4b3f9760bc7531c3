/*
 * Holds a state's key and full name for display, with equality and hashing based only on the key,
 * so displays giving different names for one state match. equals also accepts a bare StateKey.
 * Both getters serialize as fullName and stateKey.
 */
package com.sb.data.client.geographic;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

import java.io.Serializable;

@LegacyType("com.sb.data.client.geographic.StateDisplay")
@WebServiceValue("state")
public class StateDisplay implements Serializable, IsSerializable, WebServiceObject
{
    private static final long serialVersionUID = 1L;
    private String fullName;
    private StateKey stateKey;

    @JsonProperty("fullName")
    @WebServiceValue("fullName")
    public String getFullName()
    {
        return fullName;
    }

    public void setFullName(String fullName)
    {
        this.fullName = fullName;
    }

    public void setStateKey(StateKey stateKey) { this.stateKey = stateKey; }

    @JsonProperty("stateKey")
    @WebServiceValue("stateKey")
    public StateKey getStateKey() {return stateKey;}

    @Override
    public boolean equals(Object obj)
    {
        boolean result = false;

        if (this == obj)
        {
            result = true;
        }
        else if (obj != null)
        {
            if (obj instanceof StateDisplay)
            {
                StateDisplay entity = (StateDisplay) obj;

                // Two distinct displays that both lack a key are unequal, though both hash to 0.
                if (this.getStateKey() != null && entity.getStateKey() != null)
                {
                    result = this.getStateKey().equals(entity.getStateKey());
                }
            }
            else if (obj instanceof StateKey)
            {
                // A display equals its own key, but StateKey.equals(display) is false since it
                // requires the exact class.
                result = this.getStateKey() != null && this.getStateKey().equals(obj);
            }
        }

        return result;
    }

    @Override
    public int hashCode()
    {
        // Returns the key's own hash, so a display and its key hash alike, in step with the key
        // match above.
        return getStateKey() != null ? getStateKey().hashCode() : 0;
    }
}
