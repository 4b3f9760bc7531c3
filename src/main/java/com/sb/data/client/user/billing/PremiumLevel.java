package com.sb.data.client.user.billing;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

/**
 * Tier of a premium membership; NONE for a free user.
 */
public enum PremiumLevel
	implements Serializable, IsSerializable
{
	NONE,
	SILVER,
	GOLD;
}
