package com.sb.data.client.referrers;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

/**
 * Where a shared link is posted (utm_source). The lower-cased name is the source segment of the
 * share/{source}/{type} endpoint.
 */
public enum ReferralSource implements Serializable, IsSerializable {
	FACEBOOK,
	TWITTER,
	GOOGLE,
	SMS,
	COPYPASTE,
	OTHER;
}
