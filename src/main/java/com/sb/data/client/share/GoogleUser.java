/*
 * Ties a site user, held as a UserKey, to a Google account id kept as a String; Jackson sees the
 * properties user and googleId through bare @JsonProperty getters.
 */
package com.sb.data.client.share;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.user.UserKey;

import java.io.Serializable;

/**
 * A user's linked Google account, by Google account id.
 */
@LegacyType("com.sb.data.client.share.GoogleUser")
public class GoogleUser implements Serializable, IsSerializable {
	private static final long serialVersionUID = 1L;
	private UserKey user;
	private String googleId;

	@JsonProperty
	public UserKey getUser() {
		return this.user;
	}
	public void setUser(UserKey user) {
		this.user=user;
	}
	@JsonProperty
	public String getGoogleId() {
		return this.googleId;
	}
	/**
	 * Stored as given, with no null or format check.
	 */
	public void setGoogleId(String googleId) {
		this.googleId=googleId;
	}
}
