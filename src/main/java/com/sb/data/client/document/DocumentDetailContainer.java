/*
 * Bundles the three parts of a document detail response. Each getter gives its part under the same
 * key to Jackson and to the web service mapping through matching annotations. The setters carry no
 * annotations and no checks, so any part may be null.
 */
package com.sb.data.client.document;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.document.chunk.FileChunk;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

import java.io.Serializable;

/**
 * Everything the document screens show about one document: the document, the current user's
 * state on it and, for a FILE document, the uploaded file (null for a deck).
 */
@LegacyType("com.sb.data.client.document.DocumentDetailContainer")
@WebServiceValue("documentDetail")
public class DocumentDetailContainer implements Serializable, IsSerializable, WebServiceObject {
	/**
	 * A fixed serialVersionUID keeps Java-serialized forms readable after compatible field
	 * changes.
	 */
	private static final long serialVersionUID = 1L;

	private DocumentDisplay documentDisplay;
	private DocumentUserDetails userDetails;
	private FileChunk fileChunk;

	/**
	 * Both annotations fix the key to documentDisplay, so renaming the getter does not change the
	 * serialized name; the same holds for the two getters below.
	 */
	@JsonProperty("documentDisplay")
	@WebServiceValue("documentDisplay")
	public DocumentDisplay getDocumentDisplay() {
		return documentDisplay;
	}

	public void setDocumentDisplay(DocumentDisplay documentDisplay) {
		this.documentDisplay = documentDisplay;
	}

	@JsonProperty("userDetails")
	@WebServiceValue("userDetails")
	public DocumentUserDetails getUserDetails() {
		return userDetails;
	}

	public void setUserDetails(DocumentUserDetails userDetails) {
		this.userDetails = userDetails;
	}

	@JsonProperty("fileChunk")
	@WebServiceValue("fileChunk")
	public FileChunk getFileChunk() {
		return fileChunk;
	}

	public void setFileChunk(FileChunk fileChunk) {
		this.fileChunk = fileChunk;
	}
}
