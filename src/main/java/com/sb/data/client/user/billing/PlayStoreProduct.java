package com.sb.data.client.user.billing;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

import java.io.Serializable;

/**
 * The Google Play product behind a purchase option: its product id (SKU) and whether it is a
 * subscription (recurring) or a one-time in-app product.
 */
@LegacyType("com.sb.data.client.user.billing.PlayStoreProduct")
@WebServiceValue("playStoreProduct")
public class PlayStoreProduct implements Serializable, IsSerializable, WebServiceObject
{
	private static final long serialVersionUID = 1L;

	private String id;
	private boolean recurring;

	@JsonProperty("id")
	@WebServiceValue("id")
	public String getID() {
		return id;
	}

	public void setID(String id) {
		this.id = id;
	}

	@JsonProperty("recurring")
	@WebServiceValue("recurring")
	public boolean isRecurring() {
		return recurring;
	}

	public void setRecurring(boolean recurring) {
		this.recurring = recurring;
	}
}
