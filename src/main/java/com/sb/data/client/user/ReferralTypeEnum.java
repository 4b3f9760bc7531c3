package com.sb.data.client.user;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

/**
 * Kind of share link. The lower-cased name is the type segment of the share/{source}/{type}
 * endpoint.
 */
public enum ReferralTypeEnum implements Serializable, IsSerializable {
	REFERRAL;
}
