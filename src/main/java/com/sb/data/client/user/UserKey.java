/*
 * Identifies a user by numeric id. It builds on JobArtifact so a user can serve as a job artifact,
 * and it reports JobArtifactType.USER as its type.
 */
package com.sb.data.client.user;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.job.JobArtifact;
import com.sb.data.client.job.JobArtifactType;

import java.io.Serializable;

@LegacyType("com.sb.data.client.user.UserKey")
public class UserKey extends JobArtifact implements Serializable, IsSerializable {
	
	private static final long serialVersionUID = 1L;

	public UserKey () {}
	
	public UserKey(int id) {
		super(id);
	}
	
	@Override
	public JobArtifactType getArtifactType() {
		return JobArtifactType.USER;
	}
}
