/*
 * Public view of a user account, as an Entity whose key is the user key. Jackson and the
 * web-service layer send its fields under the names in its annotations, with the key marked for
 * the ID detail level. Beyond its stored fields it derives some values. Picture links fall back to
 * default images when empty, and the contact email falls back to the signup email. Two name
 * helpers join first and last names in slightly different ways.
 */
package com.sb.data.client.user;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sb.data.client.Entity;
import com.sb.data.client.EntityKey;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.common.StringConstants;
import com.sb.data.client.common.StringUtils;
import com.sb.data.client.webservice.WebServiceDetailLevel;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

import java.util.Date;

@LegacyType("com.sb.data.client.user.UserDisplay")
@WebServiceValue("user")
public class UserDisplay extends Entity implements WebServiceObject {
	private static final long serialVersionUID = 1L;
	private UserKey userKey;
	private String firstName;
	private String lastName;
	private String picLink;
	private String contactEmail;
	private String signupEmail;
	private boolean deactivated;
	private boolean banned;
	private String bannedReason;
	private String scoringSession;
	private boolean showingMobileAds;
	private Date timeRegistered;
	private UserTypeEnum userType;
	private boolean vip;
	private Date vipExpirationDate;


	public UserDisplay() {}
	/**
	 * Creates a display holding only a key for the given id; every other field keeps its default.
	 */
	public UserDisplay(int id) {
		this.userKey = new UserKey(id);
	}

	/**
	 * Only this getter sets WebServiceDetailLevel.ID in its annotation; the other annotated
	 * getters give just a name.
	 */
	@JsonProperty("userKey")
	@WebServiceValue(level = WebServiceDetailLevel.ID, value = "userKey")
	public UserKey getUserKey() {
		return userKey;
	}

	@Override
	public EntityKey getEntityKey() {
		// Returns the same object as getUserKey, so the entity's key is the user key.
		return userKey;
	}

	public void setUserKey(UserKey userKey) {
		this.userKey = userKey;
	}

	@JsonProperty("firstName")
	@WebServiceValue("firstName")
	public String getFirstName() {
		return firstName;
	}
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	@JsonProperty("lastName")
	@WebServiceValue("lastName")
	public String getLastName() {
		return lastName;
	}
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	@JsonProperty("picLink")
	@WebServiceValue("picLink")
	public String getPicLink() {
		return this.picLink;
	}

	/**
	 * Returns the picture link, or a default profile picture when none is set.
	 *
	 * @return the picture link or the default non personalised user avatar.
	 */
	public String getPicLinkWithDefaultValue() {
		// An empty picture link yields a fixed site-relative avatar path; otherwise the stored
		// link is returned unchanged.
		if (StringUtils.isEmpty(picLink)) {
			return "/css/images/head.png";
		}
		else {
			return picLink;
		}
	}
	
	/**
	 * Returns the picture link, or the default onboarding picture when none is set.
	 *
	 * @return the picture link or the default non personalised user avatar.
	 */
	public String getPicLinkWithOnboardingDefaultValue() {
		if (StringUtils.isEmpty(picLink)) {
			// Same fallback rule as getPicLinkWithDefaultValue, but the default path comes from
			// StringConstants.
			return StringConstants.defaultOBPicturePath;
		}
		else {
			return picLink;
		}
	}

	public void setPicLink(String picLink) {
		this.picLink = picLink;
	}

	@JsonProperty("contactEmail")
	@WebServiceValue("contactEmail")
	public String getContactEmail() {
		return StringUtils.isEmpty(contactEmail)? signupEmail: contactEmail;
	}

	public void setContactEmail(String email) {
		this.contactEmail = email;
	}

	public String getDisplayName() {
		// Joins with a single space and then trims, so firstName "Ann" with lastName "" gives
		// "Ann".
		return (this.firstName+" "+this.lastName).trim();
	}

	public boolean isDeactivated() {
		return deactivated;
	}

	public void setDeactivated(boolean deactivated) {
		this.deactivated = deactivated;
	}


	@JsonProperty("signupEmail")
	@WebServiceValue("signupEmail")
	public String getSignupEmail() {
		return signupEmail;
	}

	public void setSignupEmail(String signupEmail) {
		this.signupEmail = signupEmail;
	}

	public boolean isBanned() {
		return banned;
	}

	public void setBanned(boolean banned) {
		this.banned = banned;
	}

	public String getBannedReason() {
		return bannedReason;
	}

	public void setBannedReason(String bannedReason) {
		this.bannedReason = bannedReason;
	}

	public void setScoringSession(String scoringSession) {
		this.scoringSession = scoringSession;
	}

	@JsonProperty("scoringSession")
	@WebServiceValue("scoringSession")
	public String getScoringSession() {
		return scoringSession;
	}
	
	@JsonProperty("showingMobileAds")
	@WebServiceValue("showingMobileAds")
	public boolean isShowingMobileAds() {
		// Ads are always shown, regardless of the stored flag
		return true;
	}
	
	public void setShowingMobileAds(boolean showingMobileAds) {
		this.showingMobileAds = showingMobileAds;
	}

	public String getFullName() {
		// Unlike getDisplayName, this skips null parts and does not trim. A null first name with
		// lastName "Lee" gives " Lee", and both null give an empty string.
		String fullName = "";
		if( getFirstName() != null ){
			fullName += getFirstName();
		}

		if( getLastName() != null ){
			fullName += " " + getLastName();
		}

		return fullName;
	}

	public Date getTimeRegistered() {
		return timeRegistered;
	}
	public void setTimeRegistered(Date timeRegistered) {
		this.timeRegistered = timeRegistered;
	}

	@JsonProperty("userType")
	@WebServiceValue("userType")
	public UserTypeEnum getUserType() {
		return userType;
	}

	public void setUserType(UserTypeEnum userType) {
		this.userType = userType;
	}
	
	@JsonProperty("vip")
	@WebServiceValue("vip")
	public boolean isVip() {
		return vip;
	}
	public void setVip(boolean vip) {
		this.vip = vip;
	}
	
	@JsonProperty("vipExpirationDate")
	@WebServiceValue("vipExpirationDate")
	public Date getVipExpirationDate() {
		return vipExpirationDate;
	}
	public void setVipExpirationDate(Date vipExpirationDate) {
		this.vipExpirationDate = vipExpirationDate;
	}
}
