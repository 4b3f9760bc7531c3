/*
 * Holds a network key and a name as a bean. The bare @JsonProperty annotations let Jackson take
 * the property names from the getters, so the fields serialize as "networkKey" and "name".
 */
package com.sb.data.client.network;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.common.LegacyType;

import java.io.Serializable;

/**
 * Short description of a network attached to search results: its key and name.
 */
@LegacyType("com.sb.data.client.network.NetworkProfile")
public class NetworkProfile implements Serializable, IsSerializable {
	private static final long serialVersionUID = 1L;

	private NetworkKey networkKey;
	private String name;

	@JsonProperty
	public NetworkKey getNetworkKey() {
		return this.networkKey;
	}

	/**
	 * Both fields start null, and this type carries no WebServiceValue names, unlike
	 * NetworkDisplay.
	 */
	public void setNetworkKey(final NetworkKey networkKey) {
		this.networkKey = networkKey;
	}

	@JsonProperty
	public String getName() {
		return this.name;
	}

	public void setName(final String name) {
		this.name = name;
	}
}
