package com.sb.data.client.user;

import com.sb.data.client.Entity;
import com.sb.data.client.EntityKey;
import com.sb.data.client.user.billing.PremiumLevel;

/**
 * User summary of the v2 endpoints (login, sign-up, classmates, notification instigator). The id
 * is a bare int; Boolean fields are null when the response leaves them out.
 */
public class UserDisplayV2 extends Entity {
	private static final long serialVersionUID = 1L;

	private Integer id;
	private String firstName;
	private String lastName;
	private String picLink;
	private Boolean premium;
	private PremiumLevel premiumLevel;
	private Boolean proForAll;

	/**
	 * A UserKey with the same id, or null when the id is missing.
	 */
	@Override
	public EntityKey getEntityKey() {
		return id != null ? new UserKey(id) : null;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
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

	public String getPicLink() {
		return picLink;
	}

	public void setPicLink(String picLink) {
		this.picLink = picLink;
	}

	public Boolean getPremium() {
		return premium;
	}

	public void setPremium(Boolean premium) {
		this.premium = premium;
	}

	public PremiumLevel getPremiumLevel() {
		return premiumLevel;
	}

	public void setPremiumLevel(PremiumLevel premiumLevel) {
		this.premiumLevel = premiumLevel;
	}

	/**
	 * Server flag that the app keeps as the PRO_FOR_ALL preference when true.
	 */
	public Boolean getProForAll() {
		return proForAll;
	}

	public void setProForAll(Boolean proForAll) {
		this.proForAll = proForAll;
	}
}
