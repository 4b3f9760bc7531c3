/*
 * Key identifying a family as a job artifact of type FAMILY; the int constructor stores the id
 * through setId, and the empty constructor leaves it unset.
 */
package com.sb.data.client.network.structure;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.job.JobArtifact;
import com.sb.data.client.job.JobArtifactType;

import java.io.Serializable;

public class FamilyKey extends JobArtifact implements Serializable, IsSerializable {
    private static final long serialVersionUID = 1L;

    public FamilyKey() {
    }

    public FamilyKey(int id) {
        this.setId(id);
    }

    @Override
    public JobArtifactType getArtifactType() {
        return JobArtifactType.FAMILY;
    }


}
