package com.sb.data.client.referrers;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

/**
 * Who a referrer is: a user of the site or an outside partner.
 */
public enum ReferrerTypeEnum implements Serializable, IsSerializable {
	USER,
	PARTNER;
}
