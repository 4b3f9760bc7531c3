/*
 * Plain serializable pair of a revenue amount and an RPM figure, with a no-argument constructor as
 * GWT RPC serialization requires; values are stored exactly as given, with no checks.
 */
package com.sb.data.client.analytics;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

public class AdSenseRevenue implements Serializable, IsSerializable {
	private static final long serialVersionUID = 1L;

	private double revenue;
	private double rpm;

	public AdSenseRevenue() {

	}

	public AdSenseRevenue(double revenue, double rpm) {
		this.revenue = revenue;
		this.rpm = rpm;
	}

	public double getRevenue() {
		return revenue;
	}

	public void setRevenue(double revenue) {
		this.revenue = revenue;
	}

	public double getRpm() {
		return rpm;
	}

	public void setRpm(double rpm) {
		this.rpm = rpm;
	}

}
