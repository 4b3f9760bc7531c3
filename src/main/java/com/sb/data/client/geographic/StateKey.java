/*
 * Identifies a state by its abbreviation together with its country's key. Both parts take part in
 * equality and hashing, so one abbreviation under two countries gives two different keys. Either
 * part may be null, and toString shows only the abbreviation.
 */
package com.sb.data.client.geographic;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.common.LegacyType;

import java.io.Serializable;

@LegacyType("com.sb.data.client.geographic.StateKey")
public class StateKey implements Serializable, IsSerializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Package-private; the country part is compared through CountryKey.equals.
     */
    CountryKey countryKey;
    String abbrev;

    public StateKey()
    {

    }

    public StateKey(CountryKey country, String abbrev)
    {
        this.countryKey = country;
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

    @JsonProperty
    public CountryKey getCountryKey()
    {
        return this.countryKey;
    }

    public void setCountryKey(CountryKey countryKey)
    {
        this.countryKey = countryKey;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // Folds the abbreviation first, then the country: "CA" with a null country gives (31 +
        // 2142) * 31 + 0 = 67363.
        result = prime * result + ((this.abbrev == null) ? 0 : this.abbrev.hashCode());
        result = prime * result + ((this.countryKey != null) ? this.countryKey.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        // Starts true; an abbreviation mismatch returns false at once, and the country is compared
        // only after the abbreviations match.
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
            StateKey other = (StateKey) obj;
            if (this.abbrev == null)
            {
                if (other.abbrev != null)
                {
                    return false;
                }
            }
            else if (this.abbrev.equals(other.abbrev) == false)
            {
                return false;
            }
            // Null countries on both sides count as equal; otherwise CountryKey.equals decides.
            if (this.countryKey == null)
            {
                if (other.countryKey != null)
                {
                    result = false;
                }
            }
            else if (this.countryKey.equals(other.countryKey) == false)
            {
                result = false;
            }
        }

        return result;
    }

    @Override
    public String toString()
    {
        // Leaves out the country, so "CA" prints the same under any country, and it returns null
        // when no abbreviation is set.
        return getAbbrev();
    }
}
