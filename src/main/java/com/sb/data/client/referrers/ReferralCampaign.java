package com.sb.data.client.referrers;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

/**
 * Campaign a shared link belongs to (utm_campaign).
 */
public enum ReferralCampaign implements Serializable, IsSerializable {
	INVITE,
	SHARE;
}
