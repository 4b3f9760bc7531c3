package com.sb.data.client.user.billing;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

/**
 * How a premium purchase was paid.
 */
public enum PaymentType
	implements Serializable, IsSerializable
{
	CREDIT_CARD,
	GOOGLE,
	IOS;
}
