/*
 * Holds display data for a subject: its key, full name, short name, network type and sub-type. The
 * SubjectKey field, named subject, is both the entity key and the value published as subjectKey.
 * FamilyDisplay reads the name and short name to build its own short and full names. It prefixes
 * the title with them unless the title already appears inside the subject's name.
 */
package com.sb.data.client.network.structure;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sb.data.client.Entity;
import com.sb.data.client.EntityKey;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.network.NetworkSubTypeEnum;
import com.sb.data.client.network.NetworkTypeEnum;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

/*
 * Represents a subject, mainly as DTO information to be displayed.
 * 
 */
@LegacyType("com.sb.data.client.network.structure.SubjectDisplay")
@WebServiceValue("subject")
public class SubjectDisplay extends Entity implements WebServiceObject {
	private static final long serialVersionUID = 1L;

	private SubjectKey subject;
	private NetworkTypeEnum networkType;
	private NetworkSubTypeEnum networkSubType;
	String shortName;
	String name;


	/**
     * Constructs an 'empty' instance - all fields will be null.
     */
    public SubjectDisplay() {}

    /**
     * Constructs an instance with the specified ID - all other fields will be null.
     *
     * @param id
     */
    public SubjectDisplay(final int id) {
        // Only the key is filled; name and shortName stay null, and FamilyDisplay calls
        // toLowerCase on the name, so a subject used there needs a name set.
        this.subject = new SubjectKey(id);
    }

    @Override
	public EntityKey getEntityKey() {
        return this.subject;
    }

	@JsonProperty("subjectKey")
	@WebServiceValue("subjectKey")
	public SubjectKey getSubjectKey() {
		return this.subject;
	}

    /**
     * Replaces what both getSubjectKey and getEntityKey return, since they read the same field.
     */
    public void setSubjectKey(final SubjectKey subject) {
        this.subject = subject;
    }

    @JsonProperty("shortName")
	@WebServiceValue("shortName")
    public String getShortName() {
        return this.shortName;
    }

    public void setShortName(final String shortName) {
        this.shortName = shortName;
    }

    @JsonProperty("name")
	@WebServiceValue("name")
    public String getName() {
        return this.name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    @JsonProperty("networkType")
    @WebServiceValue("networkType")
    public NetworkTypeEnum getNetworkType() {
        return this.networkType;
    }

    public void setNetworkType(final NetworkTypeEnum networkType) {
        this.networkType = networkType;
    }

    @JsonProperty("networkSubType")
    @WebServiceValue("networkSubType")
    public NetworkSubTypeEnum getNetworkSubType() {
        return this.networkSubType;
    }

    public void setNetworkSubType(final NetworkSubTypeEnum networkSubType) {
        this.networkSubType = networkSubType;
    }
}
