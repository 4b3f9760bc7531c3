/*
 * Typed EntityKey for marketing groups that adds no fields of its own.
 */
package com.sb.data.client.internal;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.EntityKey;
import com.sb.data.client.common.LegacyType;

import java.io.Serializable;

@LegacyType(value = "com.sb.data.client.internal.MarketingGroupKey")
public class MarketingGroupKey extends EntityKey implements Serializable, IsSerializable {

	private static final long serialVersionUID = 1L;

	public MarketingGroupKey(Integer id) {
		super(id);
	}
	
	/**
	 * GWT RPC needs a no-argument constructor to rebuild the key.
	 */
	public MarketingGroupKey() {
		super();
	}

}
