/*
 * Base search result for material entities that reports SearchType.DOCUMENTS unless a subclass
 * overrides getType, and adds a boxed size exposed to JSON.
 */
package com.sb.data.client.search;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sb.data.client.common.LegacyType;

@LegacyType("com.sb.data.client.search.MaterialSearchResult")
public class MaterialSearchResult extends SearchBase<MaterialEntity> {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Boxed, so it stays null until set, whereas NetworkSearchResult's int size reads 0.
	 */
	private Integer size;
	
	@Override
	public SearchType getType(){
		return SearchType.DOCUMENTS;		
	}
	
	public MaterialSearchResult(){		
	}
	
	public MaterialSearchResult(MaterialEntity wrappedObject){
		super(wrappedObject);
	}
	
	@JsonProperty
	public Integer getSize() {
		return size;
	}

	public void setSize(Integer size) {
		this.size = size;
	}

}
