/*
 * A UserDisplay built from a people-search hit, adding the hit's default network name and user
 * type plus a search relevancy set separately.
 */
package com.sb.data.client.user;

import com.sb.data.client.search.PeopleSearchResult;
import com.sb.data.client.search.SearchRelevancy;

public class UserSearchContainer
	extends UserDisplay
{
	private static final long serialVersionUID = 1L;

	public UserSearchContainer()
	{
	}
	/**
	 * Copies the hit's own network name and user type into this class's fields, then copies the
	 * wrapped object's account fields through the inherited setters. Relevancy is not copied and
	 * stays null. A hit whose wrapped object is null throws NullPointerException at the first
	 * copy.
	 */
	public UserSearchContainer(PeopleSearchResult p)
	{
		defaultNetworkName = p.getDefaultNetworkName();
		userType           = p.getUserType();
		super.setBanned(p.getWrappedObject().isBanned());
		super.setBannedReason(p.getWrappedObject().getBannedReason());
		super.setContactEmail(p.getWrappedObject().getContactEmail());
		super.setDeactivated(p.getWrappedObject().isDeactivated());
		super.setFirstName(p.getWrappedObject().getFirstName());
		super.setLastName(p.getWrappedObject().getLastName());
		super.setPicLink(p.getWrappedObject().getPicLink());
		super.setScoringSession(p.getWrappedObject().getScoringSession());
		super.setSignupEmail(p.getWrappedObject().getSignupEmail());
		super.setUserKey(p.getWrappedObject().getUserKey());
	}

	/**
	 * Both accessors use this class's private userType field rather than any storage in
	 * UserDisplay, so the value set by the constructor is the one read back.
	 */
	@Override
	public void setUserType(UserTypeEnum userType)
	{
		this.userType = userType;
	}
	@Override
	public UserTypeEnum getUserType()
	{
		return userType;
	}

	private UserTypeEnum userType;
	
	private String defaultNetworkName;
	public String getDefaultNetworkName()
	{
		return defaultNetworkName;
	}
	public void setDefaultNetworkName(String defaultNetworkName)
	{
		this.defaultNetworkName = defaultNetworkName;
	}
	
	private SearchRelevancy relevancy;

	public SearchRelevancy getRelevancy()
	{
		return relevancy;
	}
	public void setRelevancy(SearchRelevancy relevancy)
	{
		this.relevancy = relevancy;
	}
		
}
