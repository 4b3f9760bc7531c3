/*
 * Pairs an SbApps value with a push registration id; Jackson reads both through bare @JsonProperty
 * getters as application and deviceId, and the setters store values unchecked.
 */
package com.sb.data.client.user;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.common.SbApps;

import java.io.Serializable;

/**
 * A device registered for push messages: the app it runs and its push registration id.
 */
@LegacyType("com.sb.data.client.user.UserDevice")
public class UserDevice implements Serializable, IsSerializable {
	private static final long serialVersionUID = 1L;

	private SbApps application;
	/**
	 * Kept as an opaque String; nothing here checks its format or whether it is empty.
	 */
	private String deviceId;

	@JsonProperty
	public SbApps getApplication() {
		return application;
	}

	public void setApplication(SbApps application) {
		this.application = application;
	}

	@JsonProperty
	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
}
