package com.sb.data.client.analytics;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

/**
 * How many times the cards with one idea signature were counted, with the signature's content.
 */
public class SignatureCount implements Serializable, IsSerializable {
	private static final long serialVersionUID = 1L;

	private Long signature;
	private String content;
	private int count;

	public SignatureCount(Long signature, String content, int count) {
		this.signature = signature;
		this.content = content;
		this.count = count;
	}

	public Long getSignature() {
		return signature;
	}

	public String getContent() {
		return content;
	}

	public int getCount() {
		return count;
	}

}
