package com.sb.data.client.document.card;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The recommended cards found for a term (getRecommendedCardsRx).
 */
public class DiscoveryCards {

	/**
	 * Starts as an empty list, so a response without "results" reads as no cards.
	 */
	@SerializedName("results")
	@Expose
	private List<CardResultV2> results = new ArrayList<>();

	public List<CardResultV2> getResults() {
		return results;
	}
}
