/*
 * Holds a user's profile around a wrapped UserDisplay and exposes it through annotated getters for
 * JSON and web-service output. Most fields are package-private with plain get/set pairs. Two
 * getters, for user type and premium level, substitute a default for null without changing the
 * stored field. Identity comes from the wrapped user alone: equals and hashCode ignore every other
 * field. getUserKey reads through that user, so the user must be set before it is called.
 */
package com.sb.data.client.user;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.common.SbApps;
import com.sb.data.client.user.billing.PremiumLevel;
import com.sb.data.client.user.detail.UserAddress;
import com.sb.data.client.webapp.ReferralParameters;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

import java.io.Serializable;
import java.util.Date;

@LegacyType("com.sb.data.client.user.UserProfile")
@WebServiceValue("userProfile")

public class UserProfile
	implements Serializable, IsSerializable, WebServiceObject
{
	private static final long serialVersionUID = 1L;
	/**
	 * Package-private like most fields here, so classes in this package can read and write it
	 * without the setters; it is the only field equals and hashCode look at.
	 */
	UserDisplay user;
	GenderEnum gender;
	String aboutMe;
	Date birthDate;
	int  gradYear;
	UserTypeEnum userType;
	UserAddress contactInfo;
	boolean premium;	
	boolean verified;
	PremiumLevel premiumLevel;
	/**
	 * Unlike the fields above it, this field is private, so only its accessor pair reaches it;
	 * neither the field nor its getter carries a serialization annotation in this class.
	 */
	private ReferralParameters referralParams;
	String fastPassId;
	SbApps application;

	public SbApps getApplication() {
		return application;
	}

	public void setApplication(SbApps applications) {
		application = applications;
	}

	public String getFastPassId() {
		return fastPassId;
	}

	public void setFastPassId(String fastPassId) {
		this.fastPassId = fastPassId;
	}

	public UserProfile() {}

	/**
	 * Stores the given user through setUser; every other field keeps its Java default of null, 0
	 * or false.
	 */
	public UserProfile(UserDisplay u)
	{
		setUser(u);
	}

	@JsonProperty("verified")
	@WebServiceValue("verified")
	public boolean isVerified() {
		return verified;
	}

	public void setVerified(boolean verified) {
		this.verified = verified;
	}

	/**
	 * Legacy value; always reports the current time.
	 */
	@WebServiceValue("lastLogin")
	@Deprecated
	public Date getLastLogin() {
		return new Date();
	}

	@JsonProperty("userType")
	@WebServiceValue("userType")
	public UserTypeEnum getUserType() {
		// A null stored type reads as STUDENT, so a fresh profile reports STUDENT while the field
		// itself stays null until setUserType is called.
		if (userType != null)
			return userType;
		else return UserTypeEnum.STUDENT;
	}

	public void setUserType(UserTypeEnum userType) {
		this.userType = userType;
	}

    @JsonProperty("gender")
	@WebServiceValue("gender")
	public GenderEnum getGender() {
		return this.gender;
	}

	public void setGender(GenderEnum gender) {
		this.gender = gender;
	}

    @JsonProperty("aboutMe")
	@WebServiceValue("aboutMe")
	public String getAboutMe() {
		return this.aboutMe;
	}

	public void setAboutMe(String aboutMe) {
		this.aboutMe = aboutMe;
	}

    @JsonProperty("gradYear")
	@WebServiceValue("gradYear")
	public int getGradYear() {
		return gradYear;
	}

	public void setGradYear(int gradYear) {
		this.gradYear = gradYear;
	}

    @JsonProperty("birthDate")
	@WebServiceValue("birthDate")
	public Date getBirthDate() {
		return birthDate;
	}

	public void setBirthDate(Date birthDate) {
		this.birthDate = birthDate;
	}
	
    @JsonProperty("premium")
	@WebServiceValue("premium")
	public boolean isPremium() {
		return premium;
	}
	
	public void setPremium(boolean premium) {
		this.premium = premium;
	}
	
    @JsonProperty("contactInfo")
	@WebServiceValue("contactInfo")
	public UserAddress getContactInfo() {
		return contactInfo;
	}
	public void setContactInfo(UserAddress contactInfo) {
		this.contactInfo = contactInfo;
	}
	
    @JsonProperty("user")
	@WebServiceValue("user")
	public UserDisplay getUser() {
		return user;
	}

	public void setUser(UserDisplay user) {
		this.user = user;
	}
	
	@WebServiceValue("userKey")
	public UserKey getUserKey() {
		// Dereferences user directly, so calling this before a user is set throws
		// NullPointerException.
		return this.user.getUserKey();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((user == null) ? 0 : user.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// The order matters: the UserKey case is checked before the class comparison, which would
		// otherwise reject a key. For a key, the decision is handed to the key's own equals, with
		// the wrapped user as its argument.
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		} else if (obj instanceof UserKey) {
			return obj.equals(user);
		} else if (getClass() != obj.getClass()) {
			return false;
		}
		// Two profiles are equal when both users are null or the users are equal; gender, premium
		// state and all other fields are ignored, which matches hashCode.
		UserProfile other = (UserProfile) obj;
		if (user == null) {
			if (other.user != null) {
				return false;
			}
		} else if (!user.equals(other.user)) {
			return false;
		}
		return true;
	}
	
	public ReferralParameters getReferralParameters()
	{
		return referralParams;
	}
	
	public void setReferralParameters(ReferralParameters referralParams)
	{
		this.referralParams = referralParams;
	}

	@JsonProperty("premiumLevel")
	@WebServiceValue("premiumLevel")
	public PremiumLevel getPremiumLevel() {
		// Null reads as PremiumLevel.NONE; isPremium is a separate stored flag and is not derived
		// from this level.
		return premiumLevel == null ? PremiumLevel.NONE : premiumLevel;
	}
	
	public void setPremiumLevel(PremiumLevel premiumLevel) {
		this.premiumLevel = premiumLevel;
	}
}
