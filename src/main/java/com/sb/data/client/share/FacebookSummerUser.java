/*
 * Pairs a Facebook auth token and profile id with two dates, the summer date and the last update
 * time, as a mutable bean that both Java serialization and GWT RPC can carry; each accessor only
 * reads or replaces its field.
 */
package com.sb.data.client.share;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;
import java.util.Date;

public class FacebookSummerUser implements Serializable, IsSerializable {
	private static final long serialVersionUID = 1L;
	String authToken;
	Date summer;
	Date lastUpdate;
	String profileId;
	
	public String getProfileId() {
		return this.profileId; 
	}
	public void setProfileId(String profile_id) {
		this.profileId=profile_id; 
	}
	public String getAuthToken() {
		return this.authToken; 
	}
	public void setAuthToken(String auth_token) {
		this.authToken=auth_token; 
	}
	public Date getSummer() {
		return this.summer; 
	}
	public void setSummer(Date summer_time) {
		this.summer=summer_time; 
	}
	
	public Date getLastUpdate() {
		return this.lastUpdate; 
	}
	public void setLastUpdate(Date last_update) {
		this.lastUpdate=last_update; 
	}
}
