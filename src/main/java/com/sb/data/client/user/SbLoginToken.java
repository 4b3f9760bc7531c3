/*
 * Login result that pairs a session token with the user key, a new-user flag, and the user's
 * premium status and tier. Each getter is exposed under a fixed name to both Jackson and the
 * web-service layer. The shorter constructors delegate to the full one with newUser set to false.
 */
package com.sb.data.client.user;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sb.Android;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.user.billing.PremiumLevel;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

import java.util.Locale;

@LegacyType("com.sb.data.client.user.SbLoginToken")
@WebServiceValue("loginToken")
public class SbLoginToken implements WebServiceObject {
	private String token;
	private UserKey key;
	private boolean newUser;
	private boolean premium;
	private PremiumLevel premiumLevel;
	
	public SbLoginToken() {}
	public SbLoginToken(String token, UserKey user, boolean newUser, boolean premium, PremiumLevel premiumLevel) {
		this.token = token;
		this.key = user;
		this.newUser = newUser;
		this.premium = premium;
		this.premiumLevel = premiumLevel;
	}
	
	public SbLoginToken(String token, UserKey user, boolean premium, PremiumLevel premiumLevel) {
		this(token, user, false, premium, premiumLevel);
	}
	
	/**
	 * Only the key is taken from the display object, so user must not be null.
	 */
	public SbLoginToken(String token, UserDisplay user, boolean premium, PremiumLevel premiumLevel) {
		this(token, user.getUserKey(), false, premium, premiumLevel);
	}
	
	@JsonProperty("token")
	@WebServiceValue("token")
	public String getToken() {
		return token;
	}
	public void setToken(String dbToken) {
		this.token = dbToken;
	}
	@JsonProperty("user")
	@WebServiceValue("user")
	public UserKey getKey() {
		return key;
	}
	public void setKey(UserKey user) {
		this.key = user;
	}
	@JsonProperty("newUser")
	@WebServiceValue("newUser")
	public boolean getNewUser() {
		return newUser;
	}
	public void setNewUser(boolean newUser) {
		this.newUser = newUser;
	}
	
	@JsonProperty("premium")
	@WebServiceValue("premium")
	public boolean getPremium() {
		return premium;
	}
	public void setPremium(boolean premium) {
		this.premium = premium;
	}
	
	@JsonProperty("premiumLevel")
	@WebServiceValue("premiumLevel")
	public PremiumLevel getPremiumLevel() {
		return premiumLevel;
	}
	public void setPremiumLevel(PremiumLevel premiumLevel) {
		this.premiumLevel = premiumLevel;
	}
	
	@Override
	@Android
	public String toString() {
		// Locale.US keeps the output independent of the default locale. Only the first three
		// characters of the token are printed: "abcdef" becomes "abc...", and a token shorter than
		// three characters makes substring throw. A missing key prints as user=0.
		return String.format(Locale.US, "<SbLoginToken: %s user=%d pre=%b tier=%s new=%b>",
			token != null ? token.substring(0,3) + "..." : "null",
			key != null ? key.getId() : 0,
			premium,
			premiumLevel,
			newUser
			);
	}
}
