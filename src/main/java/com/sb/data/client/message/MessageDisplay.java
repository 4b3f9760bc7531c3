/*
 * Holds one message's key, HTML body and send time as a mutable bean. The message key doubles as
 * the entity key, so anything reading the entity key sees whatever messageKey currently holds.
 */
package com.sb.data.client.message;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sb.data.client.Entity;
import com.sb.data.client.EntityKey;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

import java.util.Date;

/**
 * One message of a thread: its HTML body and the time it was sent. The sender is carried by the
 * enclosing MessageContainer.
 */
@LegacyType(value = "com.sb.data.client.message.MessageDisplay")
@WebServiceValue("message")
public class MessageDisplay extends Entity implements WebServiceObject {
	private static final long serialVersionUID = 1L;

	private MessageKey messageKey;
	private String body;
	private Date dateSent;

	public MessageDisplay() {
	}

	/**
	 * Builds only the key from the id; body and dateSent stay null.
	 */
	public MessageDisplay(int id) {
		this.messageKey = new MessageKey(id);
	}

	/**
	 * Returns the live messageKey field, so a later setMessageKey changes the entity key too, and
	 * an instance made with the no-arg constructor has a null key.
	 */
	@Override
	public EntityKey getEntityKey() {
		return messageKey;
	}

	@JsonProperty("messageKey")
	@WebServiceValue("messageKey")
	public MessageKey getMessageKey() {
		return messageKey;
	}

	public void setMessageKey(MessageKey messageKey) {
		this.messageKey = messageKey;
	}

	@JsonProperty("body")
	@WebServiceValue("body")
	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	@JsonProperty("dateSent")
	@WebServiceValue("dateSent")
	public Date getDateSent() {
		return dateSent;
	}

	public void setDateSent(Date dateSent) {
		this.dateSent = dateSent;
	}
}
