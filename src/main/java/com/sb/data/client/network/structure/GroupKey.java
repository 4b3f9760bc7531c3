package com.sb.data.client.network.structure;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.job.JobArtifact;
import com.sb.data.client.job.JobArtifactType;

import java.io.Serializable;

/**
 * Key of a group of users. Each group may be associated with a "family".
 *
 */
public class GroupKey extends JobArtifact implements Serializable, IsSerializable {
    private static final long serialVersionUID = 1L;

    public GroupKey() {
    }

    public GroupKey(int id) {
        super(id);
    }

    @Override
    public JobArtifactType getArtifactType() {
        // Always reports GROUP, which tells this key apart from NetworkKey and FamilyKey ids.
        return JobArtifactType.GROUP;
    }

}
