package com.sb.data.client.user.billing;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

/**
 * What a billing history record is about: a membership subscription or a single document (study
 * guide) purchase.
 */
public enum PremiumEventType
	implements Serializable, IsSerializable
{
	SUBSCRIPTION,
	DOCUMENT;
}
