/*
 * Holds the fields shared by group displays: the group key, a name, the key of the owning family
 * and an optional size. The GroupKey doubles as the entity key, and its web-service value is
 * tagged with the ID detail level. The subclass GroupDisplay fills familyKey from its family when
 * one is set.
 */
package com.sb.data.client.network.structure;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.sb.data.client.Entity;
import com.sb.data.client.EntityKey;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.webservice.WebServiceDetailLevel;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

@LegacyType("com.sb.data.client.network.structure.GroupDisplayBase")
@WebServiceValue("groupDisplayBase")
public class GroupDisplayBase extends Entity implements WebServiceObject {
    private static final long serialVersionUID = 1L;

    private GroupKey groupKey;
    private String name;
    private FamilyKey familyKey;
    private Integer size;

    public GroupDisplayBase() {
    }

    public GroupDisplayBase(final int id) {
        // The id becomes a GroupKey, which getEntityKey also returns; name, familyKey and size
        // stay null.
        this.groupKey = new GroupKey(id);
    }

    /**
     * Gets the {@link GroupKey} associated with this display.
     *
     * @return
     */
    @JsonProperty("groupKey")
    @WebServiceValue(level=WebServiceDetailLevel.ID, value="groupKey")
    public GroupKey getGroupKey() {
        return this.groupKey;
    }

    public void setGroupKey(final GroupKey groupKey) {
        this.groupKey = groupKey;
    }

    @JsonProperty("name")
    @WebServiceValue("name")
    public String getName() {
        return this.name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    @JsonProperty("familyKey")
    @WebServiceValue("familyKey")
    public FamilyKey getFamilyKey() {
        return this.familyKey;
    }

    public void setFamilyKey(final FamilyKey familyKey) {
        this.familyKey = familyKey;
    }

    /**
     * Unlike the family size, which defaults to 0, a null size here stays null, and Jackson leaves
     * the property out of the JSON in that case.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("size")
    @WebServiceValue("size")
    public Integer getSize() {
        return this.size;
    }

    public void setSize(final Integer size) {
        this.size = size;
    }

    @Override
    public EntityKey getEntityKey() {
        return this.groupKey;
    }

}
