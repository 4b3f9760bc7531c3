package com.sb.data.client.document.card;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One entry of the list sent to addCardsToDeck: the card under the key "card".
 */
public class AddCardWrapper {

	@SerializedName("card")
	@Expose
	private AddCard card;

	public AddCardWrapper(AddCard card) {
		this.card = card;
	}
}
