/*
 * Holds a school's key and name, mapped to the JSON fields networkKey and name through Gson.
 */
package com.sb.data.client.document;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

/**
 * The school a v2 search result or family belongs to, as sent beside it:
 * {"networkKey": 12, "name": "..."}.
 */
public class Network implements Serializable, IsSerializable {
	private static final long serialVersionUID = 1L;

	@SerializedName("networkKey")
	@Expose
	private Integer networkKey;

	@SerializedName("name")
	@Expose
	private String name;

	public Network() {
	}

	/**
	 * The int constructor and setter box the key into the Integer field, so a key set this way is
	 * never null. The no-argument constructor leaves it null unless set.
	 */
	public Network(int networkKey) {
		this.networkKey = networkKey;
	}

	public Integer getNetworkKey() {
		return networkKey;
	}

	public void setNetworkKey(int networkKey) {
		this.networkKey = networkKey;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
