package com.sb.data.client.user.detail;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

/**
 * Contact details whose visibility a user controls. The names are the keys of
 * user/privacySettings.
 */
public enum UserPrivacyType implements Serializable, IsSerializable {
	EMAIL,
	PHONE,
	ADDRESS;
}
