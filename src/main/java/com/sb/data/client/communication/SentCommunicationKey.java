/*
 * Typed key for a sent communication. The int constructor passes the id on to EntityKey, while the
 * no-argument constructor sets nothing itself.
 */
package com.sb.data.client.communication;

import com.sb.data.client.EntityKey;
import com.sb.data.client.common.LegacyType;

@LegacyType("com.sb.data.client.communication.SentCommunicationKey")
public class SentCommunicationKey extends EntityKey	{

	private static final long serialVersionUID = 1L;
	
	public SentCommunicationKey(int id) {
		super(id);
	}
	
	public SentCommunicationKey() {};
}
