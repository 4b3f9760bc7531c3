/*
 * Ties a site user, held as a UserKey, to a Facebook profile id kept as a String; Jackson sees the
 * properties user and profileId through bare @JsonProperty getters.
 */
package com.sb.data.client.share;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.user.UserKey;

import java.io.Serializable;

/**
 * A user's linked Facebook account, by Facebook profile id.
 */
@LegacyType("com.sb.data.client.share.FacebookUser")
public class FacebookUser implements Serializable, IsSerializable {
	private static final long serialVersionUID = 1L;
	private UserKey user;
	private String profileId;

	@JsonProperty
	public UserKey getUser() {
		return this.user;
	}
	public void setUser(UserKey user) {
		this.user=user;
	}
	@JsonProperty
	public String getProfileId() {
		return this.profileId;
	}
	/**
	 * Stored unchecked; the id is never parsed as a number here.
	 */
	public void setProfileId(String profileId) {
		this.profileId=profileId;
	}
}
