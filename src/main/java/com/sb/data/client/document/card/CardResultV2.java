package com.sb.data.client.document.card;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One recommended card of a DiscoveryCards response.
 */
public class CardResultV2 {

	@SerializedName("data")
	@Expose
	private CardDataV2 data;

	public CardDataV2 getData() {
		return data;
	}
}
