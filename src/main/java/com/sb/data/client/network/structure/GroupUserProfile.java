/*
 * Links a user to a group display, with a folder id and a unique title for that user's view.
 * Equality and hashing use only the GroupDisplay, so the user key, folder id and title do not
 * distinguish two profiles.
 */
package com.sb.data.client.network.structure;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.user.UserKey;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

import java.io.Serializable;

@LegacyType("com.sb.data.client.network.structure.GroupUserProfile")
@WebServiceValue("groupUserProfile")
public class GroupUserProfile implements Serializable, IsSerializable, WebServiceObject {
	private static final long serialVersionUID = 1L;
	protected GroupDisplay group;
	private UserKey userKey;
	private int folderId;
	private String uniqueTitle;

	/**
	 * The unique title is published under the JSON name title.
	 */
	@JsonProperty("title")
	@WebServiceValue("title")
	public String getUniqueTitle() {
		return this.uniqueTitle;
	}
	
	public void setUniqueTitle(String uniqueTitle) {
		this.uniqueTitle = uniqueTitle;
	}

	public GroupKey getGroupKey() {
		// Needs the group to be set; the key comes from the GroupDisplay.
		return group.getGroupKey();
	}
	
	@JsonProperty("group")
	@WebServiceValue("group")
	public GroupDisplay getGroup() {
		return this.group;
	}

	public void setGroup(GroupDisplay group) {
		this.group = group;
	}

	public UserKey getUserKey() {
		return userKey;
	}

	public void setUserKey(UserKey userKey) {
		this.userKey = userKey;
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
		if (getClass() != obj.getClass())
			return false;
		GroupUserProfile other = (GroupUserProfile) obj;
		if (group == null) {
			if (other.group != null)
				return false;
		} else if (!group.equals(other.group))
			return false;
		
		return true;
	}

	/**
	 * The field is named folderId, while the accessors are named getFolderID and setFolderID; the
	 * value is 0 until set.
	 */
	public int getFolderID() {
		return folderId;
	}

	public void setFolderID(int folderId) {
		this.folderId = folderId;
	}
}
