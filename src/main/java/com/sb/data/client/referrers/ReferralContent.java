package com.sb.data.client.referrers;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

/**
 * What a shared link points to (utm_content); the name is also sent as the type of a share request.
 */
public enum ReferralContent implements Serializable, IsSerializable {
	DOCUMENT,
	DECK,
	INVITECLASSMATE;
}
