package com.sb.data.client.user.billing;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

/**
 * Step of a billing history event.
 */
public enum PremiumEventSubtype
	implements Serializable, IsSerializable
{
	PURCHASE,
	RENEWAL,
	CANCELLATION,
	REFUND;
}
