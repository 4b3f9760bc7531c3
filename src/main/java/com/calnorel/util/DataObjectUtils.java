/*
 * Builds a new CardUserDisplay from a CardDisplay by copying six fields one at a time. Any other
 * field on the new object keeps its constructor default.
 */
package com.calnorel.util;

import com.sb.data.client.document.card.CardDisplay;
import com.sb.data.client.document.card.CardUserDisplay;

public class DataObjectUtils {

	/**
	 * A null cardDisplay throws NullPointerException at the first getter call.
	 */
	public static CardUserDisplay asCardUserDisplay(CardDisplay cardDisplay){
		CardUserDisplay cud = new CardUserDisplay();
		cud.setCardKey(cardDisplay.getCardKey());
		cud.setCardOrderNumber(cardDisplay.getCardOrderNumber());
		cud.setChunks(cardDisplay.getChunks());
		cud.setCreator(cardDisplay.getCreator());
		cud.setIdeaSignature(cardDisplay.getIdeaSignature());
		cud.setOriginalCard(cardDisplay.getOriginalCard());
		
		return cud;
	}
}
