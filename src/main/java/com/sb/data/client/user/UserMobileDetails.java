package com.sb.data.client.user;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.common.SbApps;

import java.io.Serializable;

/**
 * A mobile app the user signed in from: the app, the OS major version and the device model, as
 * sent in the osMajor and deviceDetails parameters.
 */
@LegacyType("com.sb.data.client.user.UserMobileDetails")
public class UserMobileDetails implements Serializable, IsSerializable {
	private static final long serialVersionUID = 1L;

	private SbApps application;
	private String osMajor;
	private String deviceDetails;

	@JsonProperty
	public SbApps getApplication() {
		return application;
	}

	public void setApplication(SbApps application) {
		this.application = application;
	}

	@JsonProperty
	public String getOsMajor() {
		return osMajor;
	}

	public void setOsMajor(String osMajor) {
		this.osMajor = osMajor;
	}

	@JsonProperty
	public String getDeviceDetails() {
		return deviceDetails;
	}

	public void setDeviceDetails(String deviceDetails) {
		this.deviceDetails = deviceDetails;
	}
}
