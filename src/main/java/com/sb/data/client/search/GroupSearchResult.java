/*
 * Wraps a GroupDisplay as a SearchType.GROUPS result; as in the book and family results,
 * @JsonIgnore keeps the type getter out of JSON.
 */
package com.sb.data.client.search;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.network.structure.GroupDisplay;

@LegacyType("com.sb.data.client.search.GroupSearchResult")
public class GroupSearchResult extends SearchBase<GroupDisplay> {

	private static final long serialVersionUID = -2846269963299410702L;
	
	public GroupSearchResult(){
		
	}
	
	public GroupSearchResult(GroupDisplay wrappedObject) {
		super(wrappedObject);
	}
	
	@Override
	@JsonIgnore
	public SearchType getType(){
		return SearchType.GROUPS;		
	}

}
