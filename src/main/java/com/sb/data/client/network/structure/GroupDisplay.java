/*
 * Extends the base group display with the FamilyDisplay the group belongs to, keeping the base
 * familyKey in step whenever a non-null family is set.
 */
package com.sb.data.client.network.structure;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

/*
 * Represents a group of users.
 * 
 */
@LegacyType("com.sb.data.client.network.structure.GroupDisplay")
@WebServiceValue("groupDisplay")
public class GroupDisplay extends GroupDisplayBase implements WebServiceObject {
    private static final long serialVersionUID = 1L;

    FamilyDisplay family;

    public GroupDisplay() {}

    public GroupDisplay(final int id) {
        super(id);
    }

    /**
     * Gets the {@link FamilyDisplay} of this group.
     *
     * @return
     */
    @JsonProperty("family")
    @WebServiceValue("family")
    public FamilyDisplay getFamily() {
        return this.family;
    }

    public void setFamily(final FamilyDisplay family) {
        this.family = family;
        // Only a non-null family updates familyKey; setting null clears the family but leaves the
        // previous familyKey in place.
        if (family != null) {
            this.setFamilyKey(family.getFamilyKey());
        }
    }

    /**
     * Compares families with FamilyDisplay's equals, so this group's family must be set.
     */
    public boolean isSameFamily(final GroupDisplay other) {
        return this.family.equals(other.family);
    }
}
