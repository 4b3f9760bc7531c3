/*
 * Adds one field, the document, to NotificationBase and exposes it under the wire name "document".
 * The field stays null until setDocument is called.
 */
package com.sb.data.client.message.notification;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.document.DocumentDisplay;
import com.sb.data.client.webservice.WebServiceValue;

/**
 * A CONTENT notification that also carries the new document.
 */
@LegacyType(value = "com.sb.data.client.message.notification.NotificationDoc")
@WebServiceValue("notificationDoc")
public class NotificationDoc extends NotificationBase {
	private static final long serialVersionUID = 1L;

	/**
	 * Set by the caller; nothing here checks it against the notification's type.
	 */
	private DocumentDisplay document;

	@JsonProperty("document")
	@WebServiceValue("document")
	public DocumentDisplay getDocument() {
		return document;
	}

	public void setDocument(DocumentDisplay document) {
		this.document = document;
	}
}
