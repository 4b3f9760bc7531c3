/*
 * Ties a site user, held as a UserKey, to an Evernote user name; a bare @JsonProperty on each
 * getter makes Jackson use the property names user and username.
 */
package com.sb.data.client.share;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.user.UserKey;

import java.io.Serializable;

/**
 * A user's linked Evernote account, by Evernote user name.
 */
@LegacyType("com.sb.data.client.share.EvernoteUser")
public class EvernoteUser implements Serializable, IsSerializable {
	private static final long serialVersionUID = 1L;
	private UserKey user;
	private String username;

	@JsonProperty
	public UserKey getUser() {
		return this.user;
	}
	/**
	 * Both setters store their argument unchecked, so either field may stay null.
	 */
	public void setUser(UserKey user) {
		this.user=user;
	}
	@JsonProperty
	public String getUsername() {
		return this.username;
	}
	public void setUsername(String username) {
		this.username=username;
	}
}
