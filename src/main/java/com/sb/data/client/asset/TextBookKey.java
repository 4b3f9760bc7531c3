/*
 * Textbook key: an id-bearing job artifact whose getArtifactType always returns BOOK, so generic
 * artifact code can tell book keys apart.
 */
package com.sb.data.client.asset;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.job.JobArtifact;
import com.sb.data.client.job.JobArtifactType;

import java.io.Serializable;

public class TextBookKey extends JobArtifact implements Serializable, IsSerializable {

	private static final long serialVersionUID = 1L;

	public TextBookKey() {
	}
	
	public TextBookKey(int id) {
		super(id);
	}
		
	@Override
	public JobArtifactType getArtifactType() {
		return JobArtifactType.BOOK;
	}
}
