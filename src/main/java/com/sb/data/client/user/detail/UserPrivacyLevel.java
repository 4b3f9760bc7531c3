package com.sb.data.client.user.detail;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

/**
 * Who may see one of a user's contact details. The settings screen offers the constant names as
 * list values.
 */
public enum UserPrivacyLevel implements Serializable, IsSerializable {
	PUBLIC,
	CLASSMATES,
	PRIVATE;
}
