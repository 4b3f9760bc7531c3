/*
 * Pairs a GroupUserProfile with counts about its group and family: the user's own family
 * documents, the family's document total, new members and new documents, and family and group
 * member counts. The counts are plain ints set by callers with no checks, so any that are never
 * set read as 0. Identity rests only on the profile. hashCode and equals ignore every count, so
 * summaries of the same profile with different numbers are equal and collapse together in a hash
 * set.
 */
package com.sb.data.client.network.structure;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

import java.io.Serializable;

@LegacyType("com.sb.data.client.network.structure.GroupSummary")
@WebServiceValue("groupSummary")
public class GroupSummary implements Serializable, IsSerializable, WebServiceObject {
	private static final long serialVersionUID = 1L;
	GroupUserProfile group;
	int myFamilyDocumentCount;
	int familyDocumentTotal;
	int newFamilyMemberCount;
	int newFamilyDocumentCount;
	int familyMemberCount;
	int groupMemberCount;

	/**
	 * Published under the JSON name groupUserProfile rather than the field name group.
	 */
	@JsonProperty("groupUserProfile")
	@WebServiceValue("groupUserProfile")
	public GroupUserProfile getGroup() {
		return this.group;
	}
	
	@WebServiceValue("groupKey")
	public GroupKey getGroupKey() {
	    // Delegates to GroupUserProfile.getGroupKey, which reads the key from the profile's
	    // GroupDisplay, so both the profile and its group must be set or this call throws a
	    // NullPointerException.
	    return this.group.getGroupKey();
	}

	public void setGroup(GroupUserProfile group) {
		this.group = group;
	}

	@JsonProperty("myFamilyDocumentCount")
	@WebServiceValue("myFamilyDocumentCount")
	public int getMyFamilyDocumentCount() {
		return this.myFamilyDocumentCount;
	}

	public void setMyFamilyDocumentCount(int myFamilyDocumentCount) {
		this.myFamilyDocumentCount = myFamilyDocumentCount;
	}

	@JsonProperty("familyDocumentTotal")
	@WebServiceValue("familyDocumentTotal")
	public int getFamilyDocumentTotal() {
		return this.familyDocumentTotal;
	}
	

	public void setFamilyDocumentTotal(int familyDocumentTotal) {
		this.familyDocumentTotal = familyDocumentTotal;
	}

	@JsonProperty("newFamilyMemberCount")
	@WebServiceValue("newFamilyMemberCount")
	public int getNewFamilyMemberCount() {
		return this.newFamilyMemberCount;
	}

	public void setNewFamilyMemberCount(int newFamilyMemberCount) {
		this.newFamilyMemberCount = newFamilyMemberCount;
	}

	@JsonProperty("newFamilyDocumentCount")
	@WebServiceValue("newFamilyDocumentCount")
	public int getNewFamilyDocumentCount() {
		return this.newFamilyDocumentCount;
	}

	public void setNewFamilyDocumentCount(int newFamilyDocumentCount) {
		this.newFamilyDocumentCount = newFamilyDocumentCount;
	}

	@JsonProperty("familyMemberCount")
	@WebServiceValue("familyMemberCount")
	public int getFamilyMemberCount() {
		return this.familyMemberCount;
	}

	public void setFamilyMemberCount(int familyMemberCount) {
		this.familyMemberCount = familyMemberCount;
	}

	@JsonProperty("groupMemberCount")
	@WebServiceValue("groupMemberCount")
	public int getGroupMemberCount() {
		return this.groupMemberCount;
	}

	public void setGroupMemberCount(int groupMemberCount) {
		this.groupMemberCount = groupMemberCount;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((group == null) ? 0 : group.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// An exact class match is required, so a subclass instance never equals a GroupSummary,
		// even with the same profile.
		if (getClass() != obj.getClass())
			return false;
		GroupSummary other = (GroupSummary) obj;
		if (group == null) {
			if (other.group != null)
				return false;
		} else if (!group.equals(other.group))
			return false;
		return true;
	}

}
