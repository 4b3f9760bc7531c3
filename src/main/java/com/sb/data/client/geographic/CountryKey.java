/*
 * Identifies a country by its abbreviation, the only state it holds; equality, hashing and
 * toString all use that string. The abbreviation may be null, and two null keys are equal. Only
 * objects of exactly this class can be equal to a key, so a subclass or a display never matches
 * from this side.
 */
package com.sb.data.client.geographic;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.common.LegacyType;

import java.io.Serializable;

@LegacyType("com.sb.data.client.geographic.CountryKey")
public class CountryKey implements Serializable, IsSerializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Package-private, so any same-package class can read or set it without the accessors.
     */
    String abbrev;

    public CountryKey()
    {

    }

    public CountryKey(String abbrev)
    {
        this.abbrev = abbrev;
    }

    @JsonProperty
    public String getAbbrev()
    {
        return this.abbrev;
    }

    public void setAbbrev(String abbrev)
    {
        this.abbrev = abbrev;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // For "US" this gives 31 + "US".hashCode() = 31 + 2718 = 2749; a null abbreviation gives
        // 31.
        result = prime * result + ((this.abbrev == null) ? 0 : this.abbrev.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        // Starts true and is cleared only on a mismatch, so null against null falls through as
        // equal.
        boolean result = true;
        if (this == obj)
        {
            result = true;
        }
        else if (obj == null)
        {
            result = false;
        }
        else if (getClass() != obj.getClass())
        {
            result = false;
        }
        else
        {
            CountryKey other = (CountryKey) obj;
            if (this.abbrev == null)
            {
                if (other.abbrev != null)
                {
                    result = false;
                }
            }
            else
            {
                if (this.abbrev.equals(other.abbrev) == false)
                {
                    result = false;
                }
            }
        }

        return result;
    }

    @Override
    public String toString()
    {
        // Returns null when no abbreviation is set.
        return getAbbrev();
    }
}
