/*
 * Wraps a FamilyDisplay as a search result whose kind is reported as SearchType.COURSES, with the
 * type getter left out of JSON by @JsonIgnore.
 */
package com.sb.data.client.search;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.network.structure.FamilyDisplay;

@LegacyType("com.sb.data.client.search.FamilySearchResult")
public class FamilySearchResult extends SearchBase<FamilyDisplay> {
	
	private static final long serialVersionUID = -6864988185350122177L;

	public FamilySearchResult(){
		
	}
	
	public FamilySearchResult(FamilyDisplay wrappedObject) {
		super(wrappedObject);
	}
	
	@Override
	@JsonIgnore
	public SearchType getType(){
		return SearchType.COURSES;		
	}

}
