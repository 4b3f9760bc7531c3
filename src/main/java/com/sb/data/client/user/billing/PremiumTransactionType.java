/*
 * Lists kinds of premium charge by period or item, with a parser that accepts null.
 */
package com.sb.data.client.user.billing;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

public enum PremiumTransactionType
	implements Serializable, IsSerializable
{
	MONTH_INITIAL		,
	MONTH_RECURRING		,
	YEAR_INITIAL		,
	YEAR_RECURRING		,
	SEMIANNUAL			,
	DOCUMENT			,
	ONE_DAY				,
	THIRTY_DAY			;
	
	
	public static PremiumTransactionType toEnum(String state)
	{
		// Null gives null. Otherwise valueOf needs the exact constant name, so "year_initial"
		// throws IllegalArgumentException.
		return (state == null)
			? null
			: PremiumTransactionType.valueOf(state)
			;
	}

}
