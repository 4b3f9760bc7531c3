/*
 * Outgoing request body for adding a card, holding the front, the back, an id, the id of the card
 * it copies, and a client-assigned number. Gson reads the @SerializedName and @Expose fields,
 * while Jackson and @WebServiceValue read the getters, and both use the same names. There are no
 * setters, so values come from the constructor or from reflection during deserialization.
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
public class AddCard implements WebServiceObject {

	@SerializedName("front")
	@Expose
	private AddCardFront addCardFront;
	
	@SerializedName("back")
	@Expose
	private AddCardBack addCardBack;
	
	@SerializedName("id")
	@Expose
	private String id;

	@SerializedName("originalCardId")
    @Expose
    private String originalCardId;	
	
	/**
	 * The wire name is "clientID" with a capital D, unlike the Java field name.
	 */
	@SerializedName("clientID")
	@Expose
	private Integer clientId;
	
	/**
	 * The int clientId is boxed into the Integer field. originalCardId is stored as given and may
	 * be null.
	 */
	public AddCard(AddCardFront addCardFront, AddCardBack addCardBack, String id, String originalCardId, int clientId) {
		this.addCardFront = addCardFront;
		this.addCardBack = addCardBack;
		this.id = id;
        this.originalCardId = originalCardId;
		this.clientId = clientId;
	}

    @WebServiceValue("front")
    @JsonProperty("front")
    public AddCardFront getAddCardFront() {
        return addCardFront;
    }
    
    @WebServiceValue("back")
    @JsonProperty("back")
    public AddCardBack getAddCardBack() {
        return addCardBack;
    }

    @WebServiceValue("originalCardId")
    @JsonProperty("originalCardId")
    public String getOriginalCardId() {
        return originalCardId;
    }

    @WebServiceValue("clientID")
    @JsonProperty("clientID")
    public int getClientId() {
        return clientId;
    }

    @WebServiceValue("id")
    @JsonProperty("id")
    public String getId() {
        return id;
    }
}
