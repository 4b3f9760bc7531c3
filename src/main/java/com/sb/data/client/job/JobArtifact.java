/*
 * Base for entity keys a Job can target; each subclass names its JobArtifactType, which Job writes
 * into its message body.
 */
package com.sb.data.client.job;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.sb.data.client.EntityKey;

public abstract class JobArtifact extends EntityKey {

	private static final long serialVersionUID = 1L;

	/**
	 * Ignores its argument, because the type is fixed by each subclass's getArtifactType.
	 */
	public void setArtifactType(JobArtifactType type) {
	}
	
	protected JobArtifact() {
	}
	
	protected JobArtifact(int id) {
		super(id);
	}

	@JsonIgnore
	public abstract JobArtifactType getArtifactType();
}
