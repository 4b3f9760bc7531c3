package com.sb.data.client.message;

import com.sb.data.client.EntityKey;
import com.sb.data.client.common.LegacyType;

/**
 * Key of a single message. A reply names the message it answers by this key.
 */
@LegacyType(value = "com.sb.data.client.message.MessageKey")
public class MessageKey extends EntityKey {
	private static final long serialVersionUID = 1L;

	public MessageKey() {
	}

	public MessageKey(Integer id) {
		super(id);
	}
}
