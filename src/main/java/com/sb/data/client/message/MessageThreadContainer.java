package com.sb.data.client.message;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

import java.io.Serializable;
import java.util.List;

/**
 * A message thread with its subject and messages, the first message being the one shown as the
 * thread's summary. Travels in fragment arguments, so everything it holds is Serializable.
 */
@LegacyType(value = "com.sb.data.client.message.MessageThreadContainer")
@WebServiceValue("messageThreadContainer")
public class MessageThreadContainer implements Serializable, IsSerializable, WebServiceObject {
	private static final long serialVersionUID = 1L;

	private MessageThreadDisplay thread;
	private String subject;
	private List<MessageContainer> messages;

	@JsonProperty("thread")
	@WebServiceValue("thread")
	public MessageThreadDisplay getThread() {
		return thread;
	}

	public void setThread(MessageThreadDisplay thread) {
		this.thread = thread;
	}

	@JsonProperty("subject")
	@WebServiceValue("subject")
	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	@JsonProperty("messages")
	@WebServiceValue("messages")
	public List<MessageContainer> getMessages() {
		return messages;
	}

	public void setMessages(List<MessageContainer> messages) {
		this.messages = messages;
	}
}
