/*
 * Holds display data for a family whose model is a network: title, subject, group names and group
 * displays, size, the network key and the loaded Network, with the FamilyKey as entity key.
 * getShortName and getFullName build names from the title and the subject. They put the subject's
 * short or full name in front unless the title already appears inside the subject's name. With no
 * subject, both return the title unchanged.
 */
package com.sb.data.client.network.structure;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sb.data.client.Entity;
import com.sb.data.client.EntityKey;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.document.Network;
import com.sb.data.client.network.NetworkKey;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

import java.util.List;

/*
 * Represents a family. The underlying model for this is actually the network this includes mainly DTO information to be
 * displayed.
 * 
 */
@LegacyType("com.sb.data.client.network.structure.FamilyDisplay")
@WebServiceValue("family")
public class FamilyDisplay extends Entity implements WebServiceObject {
	private static final long serialVersionUID = 1L;
	Integer size = null;
	List<String> groupNames;
	List<GroupDisplay> groups;
	String title;
	NetworkKey networkKey;
	Network network;
	SubjectDisplay subject;
	private FamilyKey familyKey;

	/**
     * Constructs an 'empty' instance - all fields will be null.
     */
    public FamilyDisplay() {
    }

    /**
     * Constructs an instance with the specified ID - all other fields will be null.
     *
     * @param id
     */
    public FamilyDisplay(final int id) {
        this.familyKey = new FamilyKey(id);
    }
	
	@JsonProperty("familyKey")
	@WebServiceValue("familyKey")
	public FamilyKey getFamilyKey() {
		return this.familyKey;
	}

	public void setFamilyKey(final FamilyKey value) {
		this.familyKey = value;
	}
	
	@Override
	public EntityKey getEntityKey() {
		return this.familyKey;
	}
	
	@JsonProperty("network")
	@WebServiceValue("network")
	public NetworkKey getNetworkKey() {
		return this.networkKey;
	}

	/**
	 * Sets the key read by getNetworkKey; the other setNetwork overload stores the Network object
	 * in a separate field, so neither one changes the other.
	 */
	public void setNetwork(NetworkKey networkKey) {
		this.networkKey = networkKey;
	}
	
	public Network getNetwork() {
		return this.network;
	}
	
	public void setNetwork(Network network) {
		this.network = network;
	}

	@JsonProperty("title")
	@WebServiceValue("title")
	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	@JsonProperty("subject")
	@WebServiceValue("subject")
	public SubjectDisplay getSubject() {
		return this.subject;
	}

	public void setSubject(SubjectDisplay subject) {
		this.subject = subject;
	}

	@JsonProperty("size")
	@WebServiceValue("size")
	public Integer getSize() {
	    // A size that was never set is reported as 0, not null.
	    return this.size != null ? this.size : Integer.valueOf(0); 
	}

	public void setSize(Integer size) {
		this.size = size;
	}
	
	@JsonProperty("groupNames")
	@WebServiceValue("groupNames")
	public List<String> getGroupNames() {
		return this.groupNames;
	}

	public void setGroupNames(List<String> groupNames) {
		this.groupNames = groupNames;
	}

	@JsonProperty("groups")
	@WebServiceValue("groups")
	public List<GroupDisplay> getGroups() {
		return this.groups;
	}

	public void setGroups(List<GroupDisplay> groups) {
		this.groups = groups;
	}
	
	@WebServiceValue("shortName")
	public String getShortName() {
	    if (this.subject == null) {
	        return this.getTitle();
	    }
	    
		// A null title becomes empty here; every name contains the empty string, so that case
		// returns the title itself, which is null.
		String titleName = this.getTitle() == null ? "" : this.getTitle();

		// For example, title "Intro Algebra" has two parts and is returned as is; title "Algebra"
		// with subject name "Mathematics" and short name "Math" is one part not found in
		// "mathematics", giving "Math Algebra".
		String[] titleParts = titleName.split(" ");

		// has more than one part
		if (titleParts != null && titleParts.length > 1) {
			return this.getTitle();
		} else if (this.getSubject().getName().toLowerCase().contains(titleName.toLowerCase())) {
			return this.getTitle();
		} else {
			return this.getSubject().getShortName() + " " + this.getTitle();
		}
	}
	
	@WebServiceValue("fullName")
	public String getFullName() {
	    // Same rule as getShortName without the word count check, using the subject's full name:
	    // title "Algebra" with subject "Mathematics" gives "Mathematics Algebra", while title
	    // "Math" gives "Math" since "mathematics" contains "math".
	    return (this.subject == null) ? this.getTitle() :
            this.getSubject().getName().toLowerCase().contains((this.getTitle() == null ? "" : this.getTitle()).toLowerCase())
            ? this.getTitle()
            : this.getSubject().getName() + " " + this.getTitle();
	}
}
