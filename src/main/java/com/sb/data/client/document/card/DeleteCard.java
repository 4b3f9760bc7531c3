/*
 * Request body for deleting a card, carrying only its integer key under the name "cardKey" for
 * Gson, Jackson and @WebServiceValue.
 */
package com.sb.data.client.document.card;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

@LegacyType("com.sb.data.client.document.card.AddCard")
@WebServiceValue("card")
public class DeleteCard implements WebServiceObject {

	@SerializedName("cardKey")
	@Expose
	private Integer cardKey;

	public DeleteCard(int cardKey) {
		this.cardKey = cardKey;
	}

    @WebServiceValue("cardKey")
    @JsonProperty("cardKey")
    public int cardKey() {
        return cardKey;
    }
}
