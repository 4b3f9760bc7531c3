/*
 * Card record stored inside a mongo document, with conversions to the client's card key, display
 * and user-display types. The static converters walk a card list in order, number each card from
 * 1, and hand chunk conversion to MongoChunk.convertBase. Identity, hashing and ordering all rest
 * on the int id alone. updateFrom copies another card's state into this one, and its flags decide
 * whether the timestamps are copied too.
 */
package com.sb.data.client.mongo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.sb.data.client.document.card.CardDisplay;
import com.sb.data.client.document.card.CardKey;
import com.sb.data.client.document.card.CardUserDisplay;
import com.sb.data.client.user.UserKey;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * 
 * Mongo card entity object. 
 * This card is directly stored within the mongo document as a client entry. 
 * 
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include=JsonSerialize.Inclusion.NON_NULL)
public class MongoCard implements Serializable, Comparable {
	private static final long serialVersionUID = 1L;
	
	private int id;
	private Date timeCreated;
	private Date timeUpdated;
	/**
	 * A plain int author id. The converters wrap it in a UserKey both for cards and for their
	 * chunks.
	 */
	private int authorID;
	private List<MongoChunk> chunks;
	private boolean ideaGraph;
	/**
	 * convertDisplay combines frontSignature and backSignature into a "front,back" idea signature
	 * string.
	 */
	private long frontSignature;
	private long backSignature;
	private Date timeIndexed;
	/**
	 * This is an Integer so that an absent original card stays null, and the NON_NULL rule then
	 * leaves it out of serialised output.
	 */
	private Integer originalID;
	
	public MongoCard(){
		
	}
	
	/**
	 * 
	 * Create a mongo card
	 * 
	 * @param inID
	 * @param inCreationTime
	 * @param inAuthorID
	 * @param inChunks
	 * @param inOriginalID 
	 */
	public MongoCard(int inID, Date inCreationTime, int inAuthorID, List<MongoChunk> inChunks, CardKey inOriginalID) {
		this.id = inID;
		this.timeCreated = inCreationTime;
		// A new card starts with its update time equal to its creation time.
		this.timeUpdated = inCreationTime;
		this.authorID = inAuthorID;
		this.chunks = inChunks;
		ideaGraph = false;
		// originalID is set only from a non-null original key; otherwise it stays null.
		if(inOriginalID != null) {
		this.originalID = inOriginalID.getId();
		}
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getFrontSignature() {
		return frontSignature;
	}

	public void setFrontSignature(long inFrontSig) {
		this.frontSignature = inFrontSig;
	}

	public long getBackSignature() {
		return backSignature;
	}

	public void setBackSignature(long inBackSig) {
		this.backSignature = inBackSig;
	}
	
	public Date getTimeCreated() {
		return timeCreated;
	}

	public void setTimeCreated(Date timeCreated) {
		this.timeCreated = timeCreated;
	}

	public Date getTimeUpdated() {
		return timeUpdated;
	}

	public void setTimeUpdated(Date timeUpdated) {
		this.timeUpdated = timeUpdated;
	}

	public Date getTimeIndexed() {
		return timeIndexed;
	}

	public void setTimeIndexed(Date timeIndexed) {
		this.timeIndexed = timeIndexed;
	}

	public boolean isIdeaGraph() {
		return ideaGraph;
	}

	public void setIdeaGraph(boolean ideaGraph) {
		this.ideaGraph = ideaGraph;
	}
	
	public int getAuthorID() {
		return authorID;
	}

	public void setAuthorID(int authorID) {
		this.authorID = authorID;
	}

	public List<MongoChunk> getChunks() {
		return chunks;
	}

	public void setChunks(List<MongoChunk> chunks) {
		this.chunks = chunks;
	}
	
	/**
	 * 
	 * Convert and build a basic collection of card keys from a collection of mongo cards
	 * 
	 * @param inCards
	 * @return
	 */
	public static Collection<CardKey> convertKey (Collection<MongoCard> inCards){
		Collection<CardKey> ret = new ArrayList<CardKey>();
		// A null input yields an empty list rather than null.
		if (inCards != null){
			for (MongoCard curCard : inCards){
				ret.add(new CardKey(curCard.id));
			}
		}
		return ret;
	}
	
	public static List<CardDisplay> convertDisplay (List<MongoCard> inCards){
		List<CardDisplay> ret = new ArrayList<CardDisplay>();
		if (inCards != null){
			for (int i=0; i<inCards.size(); i++) {
				MongoCard curMCard = inCards.get(i);
				CardDisplay curCard = new CardDisplay (curMCard.id);
				// Order numbers are 1-based positions in the input list, so the third card gets 3.
				curCard.setCardOrderNumber(i+1);
				curCard.setCreator(new UserKey (curMCard.authorID));
				curCard.setChunks(MongoChunk.convertBase(curMCard));
				// For example, a front signature of 12 and a back signature of -5 give "12,-5".
				curCard.setIdeaSignature("" + curMCard.getFrontSignature() + "," + curMCard.getBackSignature());
				if (curMCard.getOriginalID() != null) {
					curCard.setOriginalCard(new CardKey(curMCard.originalID));
				}
				ret.add(curCard);
			}
		}
		return ret;
	}
	
	/**
	 * Convert to user display friendly information only
	 * 
	 * @param inCards
	 * @return
	 */
	public static List<CardUserDisplay> convertUserDisplay (List<MongoCard> inCards){
		List<CardUserDisplay> ret = new ArrayList<CardUserDisplay>();
		if (inCards != null){
			for (int i=0; i<inCards.size(); i++) {
				MongoCard curMCard = inCards.get(i);
				CardUserDisplay curCard = new CardUserDisplay ();
				curCard.setCardKey(new CardKey(curMCard.id));
				curCard.setCardOrderNumber(i+1);
				curCard.setCreator(new UserKey (curMCard.authorID));
				curCard.setChunks(MongoChunk.convertBase(curMCard));
				// This follows the same steps as convertDisplay, but it sets no idea signature.
				if (curMCard.getOriginalID() != null) {
					curCard.setOriginalCard(new CardKey(curMCard.originalID));
				}
				ret.add(curCard);
			}
		}
		return ret;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The result equals 31 + id, so id 7 hashes to 38.
		result = prime * result + id;
		return result;
	}


	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// This requires an exact class match, so a subclass instance never equals a MongoCard.
		if (getClass() != obj.getClass()) {
			return false;
		}
		MongoCard other = (MongoCard) obj;
		if (id != other.id) {
			return false;
		}
		return true;
	}

	@Override
	public int compareTo(Object o) {
		
		// The argument is cast, so a non-MongoCard throws ClassCastException and null throws
		// NullPointerException. Ordering is ascending by id, which matches equals.
		Integer inID = new Integer(id);
		Integer objID = new Integer(((MongoCard)o).getId());
		return inID.compareTo(objID);
		
	}

	public Integer getOriginalID() {
		return originalID;
	}

	public void setOriginalID(Integer originalID) {
		this.originalID = originalID;
	}
	

	public void updateFrom (MongoCard inCard, boolean inRetainCreationTime, boolean inRetainUpdateTime) {
		this.authorID = inCard.authorID;
		this.backSignature = inCard.backSignature;
		
		// This builds a new list holding the same chunk objects. Later changes to either card's
		// list do not affect the other, but the chunks themselves are shared. If inCard's chunk
		// list is null, this throws NullPointerException.
		this.chunks = new ArrayList<MongoChunk>();
		for (MongoChunk curChunk : inCard.getChunks()){
			this.chunks.add(curChunk);
		}
		this.frontSignature = inCard.frontSignature;
		this.id = inCard.id;
		this.ideaGraph = inCard.ideaGraph;
		this.originalID = inCard.originalID;
		this.timeIndexed = inCard.timeIndexed;
		
		// A true flag takes the timestamp from inCard, while false keeps this card's own value.
		if (inRetainCreationTime)
			this.timeCreated = inCard.timeCreated;
		if (inRetainUpdateTime)
			this.timeUpdated = inCard.timeUpdated;
	}
}
