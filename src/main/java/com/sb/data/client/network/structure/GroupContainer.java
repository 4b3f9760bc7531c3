/*
 * Bundles one user's view of a group: the group profile, its members, the family's members, its
 * books and two lists of invitation statuses. Identity rests only on the GroupUserProfile.
 * hashCode and equals read nothing else, so two containers with the same profile but different
 * lists are equal.
 */
package com.sb.data.client.network.structure;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.asset.TextBook;
import com.sb.data.client.user.InvitationStatus;
import com.sb.data.client.user.UserDisplay;

import java.io.Serializable;
import java.util.List;

public class GroupContainer implements Serializable, IsSerializable {
	private static final long serialVersionUID = 1L;
	GroupUserProfile group;
	List<UserDisplay> groupMembers;
	List<UserDisplay> familyMembers;
	List<TextBook> groupBooks;
	List<InvitationStatus> statsInvites;
	List<InvitationStatus> myStatsInvite;

	public GroupUserProfile getGroup() {
		return group;
	}

	/**
	 * Walks from the profile to its GroupDisplay and then to that display's key, so both the
	 * profile and its group must be set before calling this.
	 */
	public GroupKey getGroupKey() {
		return group.getGroup().getGroupKey();
	}

	public void setGroup(GroupUserProfile group) {
		this.group = group;
	}

	public List<UserDisplay> getGroupMembers() {
		return groupMembers;
	}

	public void setGroupMembers(List<UserDisplay> groupMembers) {
		this.groupMembers = groupMembers;
	}

	public List<UserDisplay> getFamilyMembers() {
		return familyMembers;
	}

	public void setFamilyMembers(List<UserDisplay> familyMembers) {
		this.familyMembers = familyMembers;
	}

	public List<TextBook> getGroupBooks() {
		return groupBooks;
	}

	public void setGroupBooks(List<TextBook> groupBooks) {
		this.groupBooks = groupBooks;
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
		// A GroupKey argument is handled before the class check: the result is that key's own
		// equals applied to the contained GroupDisplay, read straight from the profile's field.
		if (obj == null)
			return false;
		else if (obj instanceof GroupKey)
			return obj.equals(this.group.group);
		if (getClass() != obj.getClass())
			return false;
		GroupContainer other = (GroupContainer) obj;
		if (group == null) {
			if (other.group != null)
				return false;
		} else if (!group.equals(other.group))
			return false;
		return true;
	}

	public List<InvitationStatus> getStatsInvites() {
		return statsInvites;
	}

	public void setStatsInvites(List<InvitationStatus> statsInvites) {
		this.statsInvites = statsInvites;
	}

	public List<InvitationStatus> getMyStatsInvite() {
		return myStatsInvite;
	}

	public void setMyStatsInvite(List<InvitationStatus> statuses) {
		this.myStatsInvite = statuses;
	}
}
