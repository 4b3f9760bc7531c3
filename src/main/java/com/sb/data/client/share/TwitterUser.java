/*
 * Links a user key to a Twitter handle as a bean that both Java serialization and GWT RPC can
 * carry, with Jackson exposing the two getters as JSON properties. Identity rests on the user key
 * alone: equals and hashCode ignore the handle, so two records for one user with different handles
 * compare equal.
 */
package com.sb.data.client.share;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.user.UserKey;

import java.io.Serializable;

@LegacyType("com.sb.data.client.share.TwitterUser")
public class TwitterUser implements Serializable, IsSerializable {
	private static final long serialVersionUID = 1L;
	UserKey user;
	String handle;
	
	public TwitterUser() {}
	public TwitterUser(UserKey user, String handle) {
		this.user = user;
		this.handle = handle;
	}
	@JsonProperty
	public UserKey getUser() {
		return this.user; 
	}
	public void setUser(UserKey user) {
		this.user=user; 
	}
	@JsonProperty
	public String getHandle() {
		return this.handle; 
	}
	public void setHandle(String handle) {
		this.handle=handle; 
	}
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only the user key feeds the hash, matching equals; a null key gives 31 * 1 + 0 = 31.
		result = prime * result + ((this.user == null) ? 0 : this.user.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		TwitterUser other = (TwitterUser) obj;
		if (this.user == null) {
			if (other.user != null) {
				return false;
			}
		} else if (!this.user.equals(other.user)) {
			return false;
		}
		return true;
	}
}
