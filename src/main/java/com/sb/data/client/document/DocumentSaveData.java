/*
 * Carries the outcome of a document save: the saved document's key, a map from Integer to new
 * CardKey, the time the save began and a save frequency. Every field starts null and is filled
 * only through its setter. The class is serializable by both Java and GWT.
 */
package com.sb.data.client.document;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.document.card.CardKey;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

public class DocumentSaveData implements Serializable, IsSerializable {

   	private static final long serialVersionUID = 1L;
    
   	private DocumentKey savedDocument;
   	private Map<Integer, CardKey> newCards;
    private Date timeInitiated;
    private Integer saveFrequency;
    
	public DocumentKey getSavedDocument() {
		return savedDocument;
	}
	
	public void setSavedDocument(DocumentKey savedDocument) {
		this.savedDocument = savedDocument;
	}

	public Map<Integer, CardKey> getNewCards() {
		return newCards;
	}
	
	/**
	 * Stores the caller's map itself rather than a copy, so later changes to that map show through
	 * getNewCards.
	 */
	public void setNewCards(Map<Integer, CardKey> modifiedCards) {
		this.newCards = modifiedCards;
	} 
	
	public void setTimeInitiated(Date timeInitiated) {
		this.timeInitiated = timeInitiated;
	}
	
	public Date getTimeInitiated() {
		return timeInitiated;
	}
	
	public Integer getSaveFrequency() {
		return saveFrequency;
	}
	
	public void setSaveFrequency(Integer saveFrequency) {
		this.saveFrequency = saveFrequency;
	}
	
	
}
