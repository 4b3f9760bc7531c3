package com.sb.data.client.network;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sb.data.client.Entity;
import com.sb.data.client.EntityKey;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

/**
 * A network (school) for display: name, type, location and number of users. Its entity key is the
 * network key.
 */
@LegacyType("com.sb.data.client.network.NetworkDisplay")
@WebServiceValue("network")
public class NetworkDisplay extends Entity implements WebServiceObject {
	private static final long serialVersionUID = 1L;

	private NetworkKey networkKey;
	private String name;
	private NetworkTypeEnum type;
	private NetworkSubTypeEnum subType;
	private String state;
	private String country;
	private int users;

	/**
	 * Constructs an 'empty' instance - all fields will be null.
	 */
	public NetworkDisplay() {
	}

	/**
	 * Constructs an instance with the specified ID - all other fields will be null.
	 */
	public NetworkDisplay(final int id) {
		this.networkKey = new NetworkKey(id);
	}

	@Override
	public EntityKey getEntityKey() {
		return this.networkKey;
	}

	@JsonProperty("networkKey")
	@WebServiceValue("networkKey")
	public NetworkKey getNetworkKey() {
		return this.networkKey;
	}

	public void setNetworkKey(final NetworkKey networkKey) {
		this.networkKey = networkKey;
	}

	@JsonProperty("name")
	@WebServiceValue("name")
	public String getName() {
		return this.name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	@JsonProperty("type")
	@WebServiceValue("type")
	public NetworkTypeEnum getType() {
		return this.type;
	}

	public void setType(final NetworkTypeEnum type) {
		this.type = type;
	}

	@JsonProperty("subType")
	@WebServiceValue("subType")
	public NetworkSubTypeEnum getSubType() {
		return this.subType;
	}

	public void setSubType(final NetworkSubTypeEnum subType) {
		this.subType = subType;
	}

	/**
	 * State abbreviation, e.g. "CA".
	 */
	@JsonProperty("state")
	@WebServiceValue("state")
	public String getState() {
		return this.state;
	}

	public void setState(final String state) {
		this.state = state;
	}

	/**
	 * Country abbreviation, e.g. "US".
	 */
	@JsonProperty("country")
	@WebServiceValue("country")
	public String getCountry() {
		return this.country;
	}

	public void setCountry(final String country) {
		this.country = country;
	}

	@JsonProperty("users")
	@WebServiceValue("users")
	public int getUsers() {
		return this.users;
	}

	public void setUsers(final int users) {
		this.users = users;
	}
}
