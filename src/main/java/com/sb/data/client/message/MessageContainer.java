/*
 * Pairs one message with its sender as a plain holder with no logic. Each getter carries both a
 * Jackson name and a WebServiceValue name, so "message" and "sender" are the wire contract, and
 * renaming them changes what serializers read and write.
 */
package com.sb.data.client.message;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.user.UserDisplay;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

import java.io.Serializable;

/**
 * A message together with the user who sent it.
 */
@LegacyType(value = "com.sb.data.client.message.MessageContainer")
@WebServiceValue("messageContainer")
public class MessageContainer implements Serializable, IsSerializable, WebServiceObject {
	private static final long serialVersionUID = 1L;

	/**
	 * Both fields start null until set, and neither getter substitutes a default.
	 */
	private MessageDisplay message;
	private UserDisplay sender;

	@JsonProperty("message")
	@WebServiceValue("message")
	public MessageDisplay getMessage() {
		return message;
	}

	public void setMessage(MessageDisplay message) {
		this.message = message;
	}

	@JsonProperty("sender")
	@WebServiceValue("sender")
	public UserDisplay getSender() {
		return sender;
	}

	public void setSender(UserDisplay sender) {
		this.sender = sender;
	}
}
