/*
 * Names the client applications, with helpers that group them into iOS and mobile families. A
 * lenient valueOf overload falls back to a default. Info bundles an app with optional versions and
 * notes and renders them as a small JSON object or a semicolon-separated string.
 */
package com.sb.data.client.common;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

public enum SbApps implements Serializable, IsSerializable {
	UNKNOWN,
	IPHONE,
	WEBAPP,
	BLACKBERRY,
	
	MOBILE,
	ANDROID,
	ADMIN,
	
	IPAD;

	public boolean isIOS() { return this == IPHONE || this == IPAD; }
	public boolean isMobile() {return this == IPAD || this == IPHONE || this == ANDROID || this == MOBILE;}
	
	/**
	 * Returns defaultValue on any failure, including a null string or wrong letter case, because
	 * the built-in valueOf is exact and throws.
	 */
	public static SbApps valueOf(String string, SbApps defaultValue)
	{
		try
		{
			defaultValue = SbApps.valueOf(string);
		}
		catch(Exception ignored) {}
		return defaultValue;
	}

	// app extension points
	public static class Info {
		public final SbApps app;
		public final Version appVersion; // nullable
		public final Version osVersion; // nullable
		public final String notes;

		public Info(SbApps app, Version appVersion, Version osVersion, String notes) {
			this.app = app;
			this.appVersion = appVersion;
			this.osVersion = osVersion;
			this.notes = notes;
		}

		/**
		 * Versions go out raw through their toString, so a null one becomes the JSON literal null.
		 * Notes pass through escape, and null notes become the quoted text "null".
		 */
		public String toJSON() {
			// !!!!! VERSION MUST BE NULLABLE !!!!
			return "{"
					+ "\"app\":\"" + this.app.name() + "\", "
					+ "\"appVersion\":" + this.appVersion + ", "
					+ "\"osVersion\":" + this.osVersion + ", "
					+ "\"notes\":\"" + escape(String.valueOf(this.notes)) + "\""
					+ "}";
		}

		private static String escape(String s) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if (c == '"' || c == '\\') {
					sb.append('\\').append(c);
				} else if (c < 0x20) {
					String hex = Integer.toHexString(c);
					sb.append("\\u");
					for (int k = hex.length(); k < 4; k++) sb.append('0');
					sb.append(hex);
				} else {
					sb.append(c);
				}
			}
			return sb.toString();
		}

		@Override public String toString() {
			return this.notes + ";" + this.osVersion + ";" + this.appVersion;
		}
	}

	public Info withInfo(final Version appVersion, final Version osVersion, final String notes) {
		return new Info(this, appVersion, osVersion, notes);
	}

	public Info withInfo(final String notes) {
		return withInfo(null, null, notes);
	}
}
