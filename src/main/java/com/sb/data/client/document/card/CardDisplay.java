/*
 * Display model of one flashcard: its key, its position in the deck, its content chunks, the card
 * it was borrowed from, its creator and an idea signature. getEntityKey hands the card key to
 * Entity, so entity identity follows cardKey. The emptiness checks scan the chunks, and a
 * client-side flag combined with originalCard tells whether the card is an unsaved borrowed card
 * or an unsaved new card.
 */
package com.sb.data.client.document.card;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sb.Android;
import com.sb.data.client.Entity;
import com.sb.data.client.EntityKey;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.document.chunk.ChunkBase;
import com.sb.data.client.user.UserKey;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

import java.util.List;

@LegacyType("com.sb.data.client.document.card.CardDisplay")
@WebServiceValue("card")
public class CardDisplay extends Entity implements WebServiceObject {
	private static final long	serialVersionUID	= 1L;
	
	private CardKey cardKey;
	private int cardOrderNumber;
	private List<ChunkBase> chunks;
	/**
	 * Marks a card that exists only on the client. It is combined with originalCard in the
	 * unsaved-card checks.
	 */
	private boolean clientID;
	private CardKey originalCard;
	private UserKey creator;
	private String ideaSignature;

	public CardDisplay() {
		super();
	}

	public CardDisplay(CardKey key) {
		super();
		this.cardKey = key;
    }

	/**
	 * Wraps the numeric id in a new CardKey.
	 */
	public CardDisplay(int cardId) {
		this(new CardKey(cardId));
    }

    @JsonProperty("cardKey")
    @WebServiceValue("cardKey")
	public CardKey getCardKey() {
		return cardKey;
	}

	public void setCardKey(CardKey cardKey) {
		this.cardKey = cardKey;
	}

    /**
     * Returns null for a display built with the no-argument constructor until setCardKey is
     * called.
     */
    @Override
	public EntityKey getEntityKey() {
		return cardKey;
	}

    @JsonProperty("chunks")
    @WebServiceValue("chunks")
	public List<ChunkBase> getChunks() {
		return chunks;
	}

	public void setChunks(List<ChunkBase> chunks) {
		this.chunks = chunks;
	}

    @JsonProperty("cardOrderNumber")
    @WebServiceValue("cardOrderNumber")
	public int getCardOrderNumber() {
		return cardOrderNumber;
	}

	public void setCardOrderNumber(int cardOrderNumber) {
		this.cardOrderNumber = cardOrderNumber;
	}

	public boolean isClientID() {
		return clientID;
	}

	public void setClientID(boolean clientID) {
		this.clientID = clientID;
	}

	public UserKey getCreator() {
		return creator;
	}

	public void setCreator(UserKey creator) {
		this.creator = creator;
	}

	/**
	 * True when chunks is null, the list is empty, or every chunk reports empty. The first
	 * non-empty chunk ends the scan. The getter is used rather than the field, so an override of
	 * getChunks is respected.
	 */
	public boolean isEmpty() {
		boolean ret = true;
		List<ChunkBase> chunks = getChunks();
		if (chunks != null) {
			for (ChunkBase chunk : chunks) {
				if (!chunk.isEmpty()) {
					ret = false;
					break;
				}
			}
		}
		return ret;
	}
	
	/**
	 * Looks only at chunks whose side order number is 2. For example, a non-empty side-1 chunk
	 * with an empty side-2 chunk still gives true.
	 */
	public boolean isBackEmpty() {
		boolean ret = true;
		List<ChunkBase> chunks = getChunks();
		if (chunks != null) {
			for (ChunkBase chunk : chunks) {
				if (chunk.getSideOrderNumber() == 2) {
					if (!chunk.isEmpty()) {
						ret = false;
						break;
					}
				}
			}
		}
		return ret;
	}

	public CardKey getOriginalCard() {
		return originalCard;
	}

	public void setOriginalCard(CardKey originalCard) {
		this.originalCard = originalCard;
	}

	/**
	 * With clientID false, this and isUnsavedNewCard both return false. With clientID true,
	 * exactly one of them is true, depending on whether originalCard is set.
	 */
	public boolean isUnsavedBorrowedCard() {
		return clientID && originalCard != null;
	}

	public boolean isUnsavedNewCard() {
		return clientID && originalCard == null;
	}

	public String getIdeaSignature() {
		return ideaSignature;
	}

	public void setIdeaSignature(String ideaSignature) {
		this.ideaSignature = ideaSignature;
	}

	@Android
	@Override
	public String toString() {
	    // Includes only the key, the order number and the chunks.
	    return "CardDisplay{" +
                "cardKey=" + cardKey +
                ", cardOrderNumber=" + cardOrderNumber +
                ", chunks=" + chunks +
                '}';
    }
}
