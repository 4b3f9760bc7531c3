package com.sb.data.client.document.card;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One entry of the list sent to removeCardsFromDeck: the card under the key "card".
 */
public class DeleteCardWrapper {

	@SerializedName("card")
	@Expose
	private DeleteCard card;

	public DeleteCardWrapper(DeleteCard card) {
		this.card = card;
	}
}
