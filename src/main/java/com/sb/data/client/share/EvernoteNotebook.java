/*
 * Pairs an Evernote notebook guid with its name; both getters carry a bare @JsonProperty, so
 * Jackson names the properties guid and name after the getters.
 */
package com.sb.data.client.share;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.common.LegacyType;

import java.io.Serializable;

/**
 * The Evernote notebook a folder is linked to, by notebook guid and name.
 */
@LegacyType("com.sb.data.client.share.EvernoteNotebook")
public class EvernoteNotebook implements Serializable, IsSerializable {
	private static final long serialVersionUID = 1L;
	private String guid;
	private String name;

	@JsonProperty
	public String getGuid() {
		return this.guid;
	}
	/**
	 * Stored as given; a null or empty guid is not rejected.
	 */
	public void setGuid(String guid) {
		this.guid=guid;
	}
	@JsonProperty
	public String getName() {
		return this.name;
	}
	public void setName(String name) {
		this.name=name;
	}
}
