package com.sb.data.client.document.card;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.webservice.WebServiceValue;

import java.util.List;

/**
 * A card as one user studies it: the card plus whether the user has mastered it (hidden from
 * study) and the user's recent answers on it.
 */
@LegacyType("com.sb.data.client.document.card.CardUserDisplay")
public class CardUserDisplay extends CardDisplay {
	private static final long serialVersionUID = 1L;

	private boolean mastered;
	/**
	 * The user's latest answers on the card, oldest first: true for right, false for wrong.
	 */
	private List<Boolean> crumbTrail;

	public CardUserDisplay() {
		super();
	}

	@JsonProperty("mastered")
	@WebServiceValue("mastered")
	public boolean isMastered() {
		return mastered;
	}

	public void setMastered(boolean mastered) {
		this.mastered = mastered;
	}

	@JsonProperty("crumbTrail")
	@WebServiceValue("crumbTrail")
	public List<Boolean> getCrumbTrail() {
		return crumbTrail;
	}

	public void setCrumbTrail(List<Boolean> crumbTrail) {
		this.crumbTrail = crumbTrail;
	}
}
