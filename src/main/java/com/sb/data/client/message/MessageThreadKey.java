package com.sb.data.client.message;

import com.sb.data.client.EntityKey;
import com.sb.data.client.common.LegacyType;

/**
 * Key of a message thread. Its id is the threadId of the messages/threads endpoints.
 */
@LegacyType(value = "com.sb.data.client.message.MessageThreadKey")
public class MessageThreadKey extends EntityKey {
	private static final long serialVersionUID = 1L;

	public MessageThreadKey() {
	}

	public MessageThreadKey(Integer id) {
		super(id);
	}
}
