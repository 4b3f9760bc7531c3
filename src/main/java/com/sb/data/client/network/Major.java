/*
 * Holds a single name as a serializable bean. Jackson reads and writes it as "name", and it is
 * null until set.
 */
package com.sb.data.client.network;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.common.LegacyType;

import java.io.Serializable;

/**
 * A field of study a user names on the profile.
 */
@LegacyType("com.sb.data.client.network.Major")
public class Major implements Serializable, IsSerializable {
	private static final long serialVersionUID = 1L;

	private String name;

	@JsonProperty("name")
	public String getName() {
		return this.name;
	}

	/**
	 * Stores the value as given, including null or empty.
	 */
	public void setName(final String name) {
		this.name = name;
	}
}
