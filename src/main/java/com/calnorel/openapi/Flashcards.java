/*
 * Loads a deck's cards and sets a card's mastery on the server. Both loaders fetch the card list
 * and pass it to AudioUtil.fixAudioTypeBasedOnUrlExtension before returning it; they differ only
 * in endpoint.
 */
package com.calnorel.openapi;

import com.sb.data.client.document.card.CardDisplay;
import com.calnorel.audio.AudioUtil;
import com.calnorel.exception.SbException;
import com.calnorel.http.SbDeleteRequest;
import com.calnorel.http.SbGetRequest;

import java.util.List;

public class Flashcards extends SbAbstractOpenApi {

	public static List<CardDisplay> findCards(String token, String deckId) throws SbException {
		String method = "document/{deckId}/cards.{format}?token={token}";
		List<CardDisplay> cardDisplayList = new SbGetRequest().execute(method, List.class, deckId, "json", token);

		AudioUtil.fixAudioTypeBasedOnUrlExtension(cardDisplayList);
		
		return cardDisplayList;
	}

	public static List<CardDisplay> findCardsSilently(String token, String deckId) throws SbException {
		String method = "document/{deckId}/cardsSilently.{format}?token={token}";
		List<CardDisplay> cardDisplayList = new SbGetRequest().execute(method, List.class, deckId, "json", token);
		
		AudioUtil.fixAudioTypeBasedOnUrlExtension(cardDisplayList);
		
		return cardDisplayList;
	}

	public static boolean toggleMastery(String token, int cardId, boolean mastered) throws SbException {
		boolean ok = true;
		String method = "card/{cardId}/master.{format}?token={token}";
		// Marking mastered sends a GET and returns ok() of the reply; unmarking sends a DELETE to
		// the same path and returns true unless that call throws.
		if( mastered ){
			ok = ok(new SbGetRequest().execute(method, String.class, cardId, "json", token));
		}
		else{
			new SbDeleteRequest().execute(method, cardId, "json", token);
		}
		
		return ok;
	}
}
