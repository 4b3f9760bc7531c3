package com.sb.data.client.referrers;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

/**
 * Whether a referrer's links still earn credit.
 */
public enum ReferrerStatusEnum implements Serializable, IsSerializable {
	ACTIVE,
	INACTIVE;
}
