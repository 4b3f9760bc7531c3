package com.sb.data.client.referrers;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

/**
 * Medium a shared link travels through (utm_medium).
 */
public enum ReferralMedium implements Serializable, IsSerializable {
	SOCIAL,
	EMAIL,
	LINK;
}
