/*
 * Wraps a TextBook as a search result whose kind is SearchType.BOOKS; @JsonIgnore keeps the type
 * getter out of Jackson output.
 */
package com.sb.data.client.search;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.sb.data.client.asset.TextBook;
import com.sb.data.client.common.LegacyType;

@LegacyType("com.sb.data.client.search.BookSearchResult")
public class BookSearchResult extends SearchBase<TextBook> {
	
	private static final long serialVersionUID = -3207208548412910766L;

	public BookSearchResult(){
		
	}
	
	public BookSearchResult(TextBook wrappedObject) {
		super(wrappedObject);
	}
	
	@Override
	@JsonIgnore
	public SearchType getType(){
		return SearchType.BOOKS;		
	}

}
