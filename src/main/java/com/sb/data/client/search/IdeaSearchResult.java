/*
 * Search result for an Idea, stored through MaterialSearchResult and reported as SearchType.IDEAS.
 */
package com.sb.data.client.search;

import com.sb.data.client.ideagraph.Idea;

public class IdeaSearchResult extends MaterialSearchResult {
	private static final long serialVersionUID = 1L;
	
	@Override
	public SearchType getType(){
		return SearchType.IDEAS;		
	}
	
	public IdeaSearchResult(){
		
	}
	
	public IdeaSearchResult(Idea wrappedObject) {
		super(wrappedObject);
	}
	
	/**
	 * Casts the stored entity back to Idea, so an object that is not an Idea throws
	 * ClassCastException.
	 */
	@Override
	public Idea getWrappedObject(){
		return (Idea)super.getWrappedObject();
	}

}
