/*
 * Adds one distance value to NetworkDisplay. Its unit is not fixed here, and it starts at 0 until
 * set.
 */
package com.sb.data.client.network;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.webservice.WebServiceValue;

/**
 * A network found near a location, with its distance from that location.
 */
@LegacyType("com.sb.data.client.network.NetworkDistanceDisplay")
@WebServiceValue("networkDistance")
public class NetworkDistanceDisplay extends NetworkDisplay {
	private static final long serialVersionUID = 1L;

	private float distance;

	public NetworkDistanceDisplay() {
	}

	/**
	 * Delegates to NetworkDisplay, so the id becomes the network key, which is also the entity
	 * key; distance stays 0.
	 */
	public NetworkDistanceDisplay(final int id) {
		super(id);
	}

	@JsonProperty("distance")
	@WebServiceValue("distance")
	public float getDistance() {
		return this.distance;
	}

	public void setDistance(final float distance) {
		this.distance = distance;
	}
}
