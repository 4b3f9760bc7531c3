/*
 * Mongo document holding one document's cards, keyed by a string id built from the author and
 * document ids and written to JSON as "_id". It holds the live card list, a deleted-card list and
 * a separate card count, and no method here keeps the count in step with the card list. Null
 * fields are left out of serialised output, and unknown incoming properties are ignored.
 */
package com.sb.data.client.mongo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 
 * Entity compressable mongo document for supplying Cards to the front end
 * 
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include=JsonSerialize.Inclusion.NON_NULL)
public class MongoDocument implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private String id;
	
	private int docID;
	private int authorID;
	
	//holds the expanded set of all cards within the document
	private List<MongoCard> cards;
	
	private List<MongoCard> deletedCards;
	private String evernoteGuid;
	
	private Map<String,String> evernoteGuidUserMap;

	/**
	 * This is an Integer, so an unset count is left out of output.
	 */
	private Integer numCards;

	private boolean signatureV2;
	private Integer originalDocId;
	
	/**
	 * 
	 * Create a mongo document
	 * 
	 * @param inDocID
	 * @param inAuthorID
	 * @param inCards
	 */
	public MongoDocument(int inDocID, int inAuthorID, List<MongoCard> inCards) {
		// The id is the author id modulo 1000, then an underscore, then the document id. Author
		// 12345 with document 678 gives "345_678". A negative author such as -1234 gives
		// "-234_678", because Java's remainder keeps the sign.
		id = Integer.toString(inAuthorID%1000)+"_"+Integer.toString(inDocID);
		this.docID = inDocID;
		this.authorID = inAuthorID;
		this.cards = inCards;
	}

	public MongoDocument() {}

	/**
	 * Creates a document without setting the cards collection.
	 *
	 * @param docId
	 * @param authorId
	 */
    public MongoDocument(Integer docId, Integer authorId) {
        // Follows the same id rule as the other constructor. A null docId or authorId throws
        // NullPointerException on unboxing, and the cards list stays null.
        id = Integer.toString(authorId % 1000)+"_"+Integer.toString(docId);
        this.docID = docId;
		this.authorID = authorId;
    }

	public Map<String, String> getEvernoteGuidUserMap() {
		return evernoteGuidUserMap;
	}

	public void setEvernoteGuidUserMap(Map<String, String> inEvernoteGuidUserMap) {
		this.evernoteGuidUserMap = inEvernoteGuidUserMap;
	}

	public String getEvernoteGuid() {
		return evernoteGuid;
	}

	public void setEvernoteGuid(String inEvernoteGuid) {
		this.evernoteGuid = inEvernoteGuid;
	}

	public int getDocID() {
		return docID;
	}

	public void setDocID(int inDocID) {
		this.docID = inDocID;
	}

	public int getAuthorID() {
		return authorID;
	}

	public void setAuthorID(int inAuthorID) {
		this.authorID = inAuthorID;
	}
	
	public Integer getNumCards() {
		return numCards;
	}

	public void setNumCards(Integer inNumCards) {
		this.numCards = inNumCards;
	}

	public List<MongoCard> getCards() {
		return cards;
	}

	public void setCards(List<MongoCard> cards) {
		this.cards = cards;
	}

	/**
	 * Gets the list of deleted cards.
	 * @return
	 */
	public List<MongoCard> getDeletedCards() {
		return deletedCards;
	}

	public void setDeletedCards(List<MongoCard> inDeletedCards) {
		this.deletedCards = inDeletedCards;
	}

	public boolean isSignatureV2() {
		return signatureV2;
	}

	public void setSignatureV2(boolean signatureV2) {
		this.signatureV2 = signatureV2;
	}

	/**
	 * Takes an int and boxes it, so a value set through this method is never null.
	 */
	public void setOriginalDocId(int originalDocId) {
		this.originalDocId = originalDocId;
	}

	public Integer getOriginalDocId() {
		return originalDocId;
	}

	/**
	 * The getter and the setter both map the id to the "_id" property.
	 */
	@JsonProperty("_id")
	public String getId() {
		return id;
	}
	@JsonProperty("_id")
	public void setId(String id) {
		this.id = id;
	}
}
