package com.sb.data.client.common;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

/**
 * An application or OS version, major.minor.patch.
 */
public class Version implements Serializable, IsSerializable {
	private static final long serialVersionUID = 1L;

	private final int major;
	private final int minor;
	private final int patch;

	public Version(int major, int minor, int patch) {
		this.major = major;
		this.minor = minor;
		this.patch = patch;
	}

	/**
	 * The version as a quoted JSON string, e.g. "5.63.0" with the quotes, so SbApps.Info.toJSON
	 * can write it as is.
	 */
	@Override
	public String toString() {
		return "\"" + major + "." + minor + "." + patch + "\"";
	}
}
