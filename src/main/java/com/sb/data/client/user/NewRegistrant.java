/*
 * Carries the details gathered when someone signs up, from name, email and password through the
 * chosen network, source application, referral data, class code and external auth tokens. It is a
 * mutable bean carried by Java serialization or GWT RPC. Its identity is the email alone: equals
 * and hashCode look at nothing else. The email is lowercased both when stored and when read, so
 * addresses that differ only in case make equal registrants.
 */
package com.sb.data.client.user;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.common.SbApps;
import com.sb.data.client.geographic.CountryKey;
import com.sb.data.client.geographic.StateKey;
import com.sb.data.client.network.NetworkSubTypeEnum;
import com.sb.data.client.network.NetworkTypeEnum;
import com.sb.data.client.webapp.ReferralParameters;

import java.io.Serializable;
import java.util.Date;

public class NewRegistrant implements Serializable, IsSerializable {
	private static final long serialVersionUID = 1L;
	private String firstName;
	private String lastName;
	private String email;
	private String password;
	private NetworkTypeEnum network;
	private NetworkSubTypeEnum subNetwork;
	private CountryKey networkCountry;
	private StateKey networkState;
	/**
	 * Primitive, so an unset network id reads as 0 rather than null.
	 */
	private int networkID;
	private String networkName;
	private Date registeredOn;
	private SbApps application;
	private ReferralParameters referralParams;
	private String classCode = null;
	private String facebookAuth;
	private String googleAuth;
	private UserTypeEnum userType;
	private String facebookProfileId;
	private String picLink;
	private Date birthDate;
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.email == null) ? 0 : this.email.hashCode());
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
		NewRegistrant other = (NewRegistrant) obj;
		// The email comparison handles null: two registrants with no email are equal, and one with
		// an email never equals one without.
		if (this.email == null) {
			if (other.email != null) {
				return false;
			}
		} else if (!this.email.equals(other.email)) {
			return false;
		}
		return true;
	}
	
	public SbApps getApplication() {
		return application;
	}
	
	public void setApplication(SbApps app) {
		this.application = app;  
	}
	
	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getEmail() {
		// Lowercases on every read as well as on write. A registrant whose email was never set
		// throws NullPointerException here.
		return email.toLowerCase();
	}

	public void setEmail(String email) {
		// Case is normalised before storing, so later equality checks ignore case. The argument
		// must not be null, or toLowerCase throws NullPointerException.
		this.email = email.toLowerCase();
	}

	public int getNetworkID() {
		return networkID;
	}
	public void setNetworkID(int networkID) {
		this.networkID = networkID;
	}
	
	public NetworkTypeEnum getNetwork() {
		return network;
	}
	public void setNetwork(NetworkTypeEnum network) {
		this.network = network;
	}
	
	public NetworkSubTypeEnum getSubNetwork() {
		return subNetwork;
	}
	public void setSubNetwork(NetworkSubTypeEnum subNetwork) {
		this.subNetwork = subNetwork;
	}
	public String getNetworkName() {
		return networkName;
	}
	public void setNetworkName(String networkName) {
		this.networkName = networkName;
	}
	public StateKey getNetworkState() {
		return networkState;
	}
	public void setNetworkState(StateKey networkState) {
		this.networkState = networkState;
	}
	public CountryKey getNetworkCountry() {
		return networkCountry;
	}
	public void setNetworkCountry(CountryKey networkCountry) {
		this.networkCountry = networkCountry;
	}
	public Date getRegisteredOn() {
		return registeredOn;
	}
	public void setRegisteredOn(Date date) {
		this.registeredOn = date;
	}
	
	
	public ReferralParameters getReferralParameters() {
		return referralParams;
	}
	public void setReferralParameters(ReferralParameters referralParams) {
		this.referralParams = referralParams;
	}
	public void setClassCode(String classCode) {
		this.classCode = classCode;
	}
	public String getClassCode() {
		return classCode;
	}
	/**
	 * Same effect as setClassCode(null).
	 */
	public void clearClassCode() {
		this.classCode = null;

	}
	public String getFacebookAuth() {
		return facebookAuth;
	}
	public void setFacebookAuth(String facebookAuth) {
		this.facebookAuth = facebookAuth;
	}
	public String getFacebookProfileId() {
		return facebookProfileId;
	}
	public void setFacebookProfileId(String facebookProfileId) {
		this.facebookProfileId = facebookProfileId;
	}
	public void setUserType(UserTypeEnum userType) {
		this.userType = userType;
		
	}
	public UserTypeEnum getUserType() {
		return this.userType; 
	}
	public boolean isMobile() {
		// Any application other than the web app, admin and unknown counts as mobile, and no
		// application at all counts as not mobile. For example, SbApps.WEBAPP gives false, while
		// any constant outside those three gives true.
		return application!=null && application!=SbApps.WEBAPP && application!=SbApps.ADMIN && application!=SbApps.UNKNOWN; 
	}
	public String getPicLink() {
		return this.picLink; 
	}
	public void setPicLink(String picLink) {
		this.picLink = picLink; 		
	}
	public Date getBirthDate() {
		return this.birthDate; 
	}
	
	public void setBirthDate(Date birthDate) {
		this.birthDate = birthDate; 		
	}
	
	public void setGoogleAuth(String accessToken) {
		this.googleAuth=accessToken; 
	}
	public String getGoogleAuth() {
		return this.googleAuth; 
	}
}
