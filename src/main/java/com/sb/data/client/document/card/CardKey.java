/*
 * Card identifier built on JobArtifact, holding an integer id and always reporting the CARD
 * artifact type.
 */
package com.sb.data.client.document.card;

import com.sb.data.client.job.JobArtifact;
import com.sb.data.client.job.JobArtifactType;

public class CardKey extends JobArtifact {
	private static final long	serialVersionUID	= 1L;

	// Needed for GWT.
	public CardKey() {}

    public CardKey(int id) {
		super(id);
    }

	@Override
	public JobArtifactType getArtifactType() {
		return JobArtifactType.CARD;
	}
}
