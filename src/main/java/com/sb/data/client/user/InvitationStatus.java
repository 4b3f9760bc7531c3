package com.sb.data.client.user;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.network.structure.GroupKey;

import java.io.Serializable;

/**
 * State of an invitation asking a student of a class (group) to share study stats with the class.
 */
@LegacyType("com.sb.data.client.user.InvitationStatus")
public class InvitationStatus implements Serializable, IsSerializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The teacher dashboard sorts students by ordinal, so accepted students come first.
	 */
	public enum Status implements Serializable, IsSerializable {
		ACCEPTED, PENDING, DECLINED;
	}

	private UserKey user;
	private GroupKey group;
	private Status status;

	@JsonProperty
	public UserKey getUser() {
		return user;
	}

	public void setUser(UserKey user) {
		this.user = user;
	}

	@JsonProperty
	public GroupKey getGroup() {
		return group;
	}

	public void setGroup(GroupKey group) {
		this.group = group;
	}

	@JsonProperty
	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}
}
