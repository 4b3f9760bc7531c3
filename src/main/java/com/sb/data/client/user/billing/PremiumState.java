package com.sb.data.client.user.billing;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

/**
 * Membership state of a user's billing account: free, complimentary (COMP, VIP_COMP, GIFT),
 * subscribed through the site, Google Play or iTunes, or canceled and running out at the premium
 * end date.
 */
public enum PremiumState
	implements Serializable, IsSerializable
{
	NOT_PREMIUM,
	SUBSCRIBED,
	GOOGLE_SUBSCRIBED,
	IOS_SUBSCRIBED,
	CANCELED,
	COMP,
	VIP_COMP,
	GIFT;
}
