/*
 * Wraps a UserDisplay as a SearchType.PEOPLE result and adds its relevancy, user type and default
 * network name, each exposed to JSON through @JsonProperty.
 */
package com.sb.data.client.search;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.user.UserDisplay;
import com.sb.data.client.user.UserTypeEnum;

@LegacyType("com.sb.data.client.search.PeopleSearchResult")
public class PeopleSearchResult extends SearchBase<UserDisplay> {
	
	private static final long serialVersionUID = -6184735983058389179L;

	private SearchRelevancy relevancy;
	private UserTypeEnum  userType;
	private String defaultNetworkName;
	
	public PeopleSearchResult(){
		super();
	}
	
	public PeopleSearchResult(UserDisplay wrappedObject) {
		super(wrappedObject);
	}
	
	@Override
	public SearchType getType(){
		return SearchType.PEOPLE;		
	}

	public void setUserType(UserTypeEnum userType){
		this.userType = userType;
	}
	@JsonProperty
	public UserTypeEnum getUserType(){
		return userType;
	}
	
	@JsonProperty
	public String getDefaultNetworkName() {
		return defaultNetworkName;
	}
	
	public void setDefaultNetworkName(String defaultNetworkName) {
		this.defaultNetworkName = defaultNetworkName;
	}
	
	@JsonProperty
	public SearchRelevancy getRelevancy() {
		return relevancy;
	}
	
	public void setRelevancy(SearchRelevancy relevancy) {
		this.relevancy = relevancy;
	}
	
	/**
	 * Joins relevancy, user type, user key, display name and default network name with colons,
	 * giving a shape like "A:B:C:D:E". Relevancy, userType and the wrapped user must all be set,
	 * or a NullPointerException is thrown. A null network name prints as "null".
	 */
	@Override
	public String toString(){
		return relevancy.toString() + ":" + userType.toString() + ":" + getWrappedObject().getUserKey().toString() + ":" + getWrappedObject().getDisplayName()+ ":" + defaultNetworkName;
	}
	
}
