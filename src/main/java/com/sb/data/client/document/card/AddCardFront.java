package com.sb.data.client.document.card;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

/**
 * The front side of a card added through AddCard: its media type (a ChunkBase.CHUNK_SUB_TYPE
 * name such as "TEXT"), its text and its side order number (1 for the front).
 */
@WebServiceValue("front")
public class AddCardFront implements WebServiceObject {

	@SerializedName("type")
	@Expose
	private String type;

	@SerializedName("text")
	@Expose
	private String text;

	@SerializedName("sideOrderNumber")
	@Expose
	private int sideOrderNumber;

	public AddCardFront(String type, String text, int sideOrderNumber) {
		this.type = type;
		this.text = text;
		this.sideOrderNumber = sideOrderNumber;
	}

	@WebServiceValue("type")
	@JsonProperty("type")
	public String getType() {
		return type;
	}

	@WebServiceValue("text")
	@JsonProperty("text")
	public String getText() {
		return text;
	}

	@WebServiceValue("sideOrderNumber")
	@JsonProperty("sideOrderNumber")
	public int getSideOrderNumber() {
		return sideOrderNumber;
	}
}
