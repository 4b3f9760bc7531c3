/*
 * Base value type whose identity is its databaseId string alone. Both hashCode and equals read
 * only that field, so two instances with the same id, or both with no id, compare equal and hash
 * alike.
 */
package com.sb.data.client.scoring;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

public class SbMongoDBObject implements Serializable, IsSerializable
{
    private static final long serialVersionUID = 1L;

    private String            databaseId;

    /**
     * @return the databaseId
     */
    public String getDatabaseId()
    {
        return databaseId;
    }

    /**
     * @param id the databaseId to set
     */
    public void setDatabaseId(String id)
    {
        this.databaseId = id;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((databaseId == null) ? 0 : databaseId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Comparing exact classes rather than using instanceof keeps a subclass instance from
        // equalling a parent instance, so equality stays symmetric.
        if (getClass() != obj.getClass()) {
            return false;
        }
        SbMongoDBObject other = (SbMongoDBObject) obj;
        // A null id matches only another null id.
        if (databaseId == null) {
            if (other.databaseId != null) {
                return false;
            }

        } else if (!databaseId.equals(other.databaseId)) {
            return false;
        }

        return true;
    }

}
