/*
 * Bundles what is loaded for one user into a single serializable object. It holds the profile,
 * majors, networks, group memberships, linked Google, Facebook, Evernote and Twitter accounts,
 * referrer details, mobile details, last login user agent and premium dates. The profile, groups,
 * majors, networks and pending-request flag carry explicit @JsonProperty and @WebServiceValue
 * names. Identity follows the profile: hashCode uses only the user field, and equals compares that
 * field or matches a UserKey against it.
 */
package com.sb.data.client.user;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.network.Major;
import com.sb.data.client.network.NetworkDisplay;
import com.sb.data.client.network.structure.GroupUserProfile;
import com.sb.data.client.referrers.ReferrerDetails;
import com.sb.data.client.share.EvernoteUser;
import com.sb.data.client.share.FacebookUser;
import com.sb.data.client.share.GoogleUser;
import com.sb.data.client.share.TwitterUser;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

import java.io.Serializable;
import java.util.List;

@LegacyType("com.sb.data.client.user.UserContainer")
@WebServiceValue("userContainer")
public class UserContainer implements Serializable, IsSerializable, WebServiceObject {
	private static final long serialVersionUID = 1L;
	ReferrerDetails repDetails;
	UserProfile user;
	List<Major> majors;
	List<NetworkDisplay> networks;
	List<GroupUserProfile> groups;
	GoogleUser googleUser;
	FacebookUser facebookUser;
	EvernoteUser evernoteUser;
	TwitterUser twitterUser;
	boolean pendingNetworkRequest;
	String lastLoginUserAgent;
	List<UserMobileDetails> userMobileDetails;
	/**
	 * Premium dates are kept as plain strings, and nothing in this class parses them.
	 */
	String premiumStartDate;
	String premiumEndDate;
	
	@JsonProperty("userProfile")
	@WebServiceValue("userProfile")
	public UserProfile getUser() {
		return this.user; 
	}
	public void setUser(UserProfile user) {
		this.user = user; 
	}
	
	/**
	 * Delegates to the profile, so it throws NullPointerException when no profile is set.
	 */
	public UserKey getUserKey() {
		return user.getUserKey(); 
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The hash comes from the profile alone, matching the profile comparison in equals; with
		// no profile it is 31 * 1 + 0 = 31.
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
		// A UserKey is compared with the key of the contained user
		else if(obj instanceof UserKey){
			// Reads the user field of UserProfile directly, so this branch needs a non-null
			// profile. It runs before the class check, which would otherwise reject every UserKey.
			return obj.equals(this.user.user);
		}
		else if (getClass() != obj.getClass()) {
			return false;
		}
		UserContainer other = (UserContainer) obj;
		// The profile comparison handles null: two containers with no profile are equal, and one
		// with a profile never equals one without.
		if (this.user == null) {
			if (other.user != null) {
				return false;
			}
		} else if (!this.user.equals(other.user)) {
			return false;
		}
		return true;
	}
	
	
	@JsonProperty("groups")
	@WebServiceValue("groups")
	public List<GroupUserProfile> getGroups() {
		return this.groups; 
	}
	public void setGroups(List<GroupUserProfile> groups) {
		this.groups = groups; 
	}
	@JsonProperty("majors")
	@WebServiceValue("majors")
	public List<Major> getMajors() {
		return this.majors; 
	}
	public void setMajors(List<Major> majors) {
		this.majors = majors; 
	}
	@JsonProperty("networks")
	@WebServiceValue("networks")
	public List<NetworkDisplay> getNetworks() {
		return this.networks; 
	}
	public void setNetworks(List<NetworkDisplay> networks) {
		this.networks = networks; 
	}
	
	public ReferrerDetails getReferrerDetails() {
		return this.repDetails; 
	}
	/**
	 * The setter is named after the field, while the matching getter is getReferrerDetails; both
	 * use repDetails.
	 */
	public void setRepDetails(ReferrerDetails repDetails) {
		this.repDetails = repDetails; 
	}
	public EvernoteUser getEvernoteUser() {
		return this.evernoteUser; 
	}
	public void setEvernoteUser(EvernoteUser evernoteUser) {
		this.evernoteUser = evernoteUser; 
	}
	public GoogleUser getGoogleUser() {
		return this.googleUser; 
	}
	public void setGoogleUser(GoogleUser googleUser) {
		this.googleUser = googleUser; 
	}
	public FacebookUser getFacebookUser() {
		return facebookUser;
	}
	public void setFacebookUser(FacebookUser facebookUser) {
		this.facebookUser = facebookUser;
	}
	public TwitterUser getTwitterUser() {
		return this.twitterUser; 
	}
	public void setTwitterUser(TwitterUser twitterUser) {
		this.twitterUser = twitterUser; 
	}
	
	@JsonProperty("pendingNetworkRequest")
	@WebServiceValue("pendingNetworkRequest")
	public boolean isPendingNetworkRequest() {
		return pendingNetworkRequest;
	}
	public void setPendingNetworkRequest(boolean pendingNetworkRequest) {
		this.pendingNetworkRequest = pendingNetworkRequest;
	}
	
	public String getLastLoginUserAgent() {
		return this.lastLoginUserAgent; 
	}
	public void setLastLoginUserAgent(String lastLogin) {
		this.lastLoginUserAgent = lastLogin; 
	}
	public List<UserMobileDetails> getUserMobileDetails() {
		return userMobileDetails;
	}
	public void setUserMobileDetails(List<UserMobileDetails> userMobileDetails) {
		this.userMobileDetails = userMobileDetails;
	}
	
	public String getPremiumStartDate() {
		return this.premiumStartDate; 
	}
	
	public void setPremiumStartDate(String premiumStartDate) {
		this.premiumStartDate = premiumStartDate; 
	}
	public String getPremiumEndDate() {
		return this.premiumEndDate; 
	}
	public void setPremiumEndDate(String premiumEndDate) {
		this.premiumEndDate = premiumEndDate;
	}
}
