/*
 * Holds a country's key and full name for display, with equality and hashing based on the key
 * alone, so two displays of one country match even when their names differ. equals also accepts a
 * bare CountryKey, so a display can be matched against a key directly. Both getters serialize
 * under the names countryKey and fullName.
 */
package com.sb.data.client.geographic;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

import java.io.Serializable;

@LegacyType("com.sb.data.client.geographic.CountryDisplay")
@WebServiceValue("country")
public class CountryDisplay implements Serializable, IsSerializable, WebServiceObject
{
    private static final long serialVersionUID = 1L;
    private CountryKey countryKey;
    /**
     * Package-private, unlike countryKey, so same-package code can read or set it without the
     * accessors.
     */
    String fullName;

    @JsonProperty("countryKey")
    @WebServiceValue("countryKey")
    public CountryKey getCountryKey()
    {
        return this.countryKey;
    }

    public void setCountryKey(CountryKey countryKey)
    {
        this.countryKey = countryKey;
    }

    @JsonProperty("fullName")
    @WebServiceValue("fullName")
    public String getFullName()
    {
        return this.fullName;
    }

    public void setFullName(String fullName)
    {
        this.fullName = fullName;
    }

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
            if (obj instanceof CountryDisplay)
            {
                CountryDisplay entity = (CountryDisplay) obj;

                // Two distinct displays that both lack a key are unequal here, though both hash to
                // 0.
                if (this.getCountryKey() != null && entity.getCountryKey() != null)
                {
                    result = this.getCountryKey().equals(entity.getCountryKey());
                }
            }
            else if (obj instanceof CountryKey)
            {
                // A display equals its own key, but the reverse call key.equals(display) is false
                // because CountryKey requires the exact same class.
                result = this.getCountryKey() != null && this.getCountryKey().equals(obj);
            }
        }

        return result;
    }

    @Override
    public int hashCode()
    {
        // Returning the key's own hash keeps equal displays at equal hashes, and makes a display
        // hash the same as its key.
        return this.getCountryKey() != null ? this.getCountryKey().hashCode() : 0;
    }
}
