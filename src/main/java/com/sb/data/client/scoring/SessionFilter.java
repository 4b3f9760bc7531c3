package com.sb.data.client.scoring;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

/**
 * Which cards a session takes and in what order. The name is a path segment of the session
 * endpoints; the display string is the label of the study options screen.
 */
public enum SessionFilter implements Serializable, IsSerializable {
	ALL_IN_ORDER("In Order"),
	ALL_SHUFFLED("Random"),
	HARDEST_TO_EASIEST("Hardest to Easiest"),
	LEAST_STUDIED("Least Studied"),
	WRONGS("Wrongs");

	private final String displayString;

	private SessionFilter(final String displayString) {
		this.displayString = displayString;
	}

	/**
	 * The study options screen matches these exact strings, e.g. "In Order" for ALL_IN_ORDER.
	 */
	public String toDisplayString() {
		return displayString;
	}
}
