/*
 * Search result for a document that wraps a DocumentDisplay through MaterialSearchResult and
 * reports SearchType.DOCUMENTS. It adds the document's network and its first card, both exposed to
 * JSON with @JsonProperty.
 */
package com.sb.data.client.search;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.document.DocumentDisplay;
import com.sb.data.client.document.card.CardDisplay;
import com.sb.data.client.network.NetworkDisplay;

@LegacyType("com.sb.data.client.search.DocumentSearchResult")
public class DocumentSearchResult extends MaterialSearchResult {
	private static final long serialVersionUID = 1L;
	
	private CardDisplay firstCard;
	private NetworkDisplay network;
	
	@Override
	public SearchType getType(){
		return SearchType.DOCUMENTS;		
	}
	
	public DocumentSearchResult(){	
		
	}

	public DocumentSearchResult(DocumentDisplay wrappedObject) {
		super(wrappedObject);
	}
	
	@JsonProperty
	public NetworkDisplay getNetwork() {
		return network;
	}

	public void setNetwork(NetworkDisplay network) {
		this.network = network;
	}
	
	/**
	 * Narrows the inherited wrapped object by a cast. A null wrapped object comes back as null,
	 * while one that is not a DocumentDisplay throws ClassCastException.
	 */
	@Override
	public DocumentDisplay getWrappedObject(){
		return (DocumentDisplay)super.getWrappedObject();
	}
	
	@JsonProperty
	public CardDisplay getFirstCard() {
		return firstCard;
	}

	public void setFirstCard(CardDisplay firstCard) {
		this.firstCard = firstCard;
	}	

}
