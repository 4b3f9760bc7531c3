/*
 * Typed key for a pending communication. The int constructor passes the id on to EntityKey, while
 * the no-argument constructor sets nothing itself.
 */
package com.sb.data.client.communication;

import com.sb.data.client.EntityKey;
import com.sb.data.client.common.LegacyType;

@LegacyType("com.sb.data.client.communication.PendingCommunicationKey")
public class PendingCommunicationKey extends EntityKey	{

	private static final long serialVersionUID = 1L;
		
	public PendingCommunicationKey(int id) {
		super(id);
	}
	
	public PendingCommunicationKey() {};
}
