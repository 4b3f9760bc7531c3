/*
 * Document group key: a job artifact built from an integer id whose getArtifactType always reports
 * GROUP, with a no-argument constructor so Java and GWT serialization can create it.
 */
package com.sb.data.client.document;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.job.JobArtifact;
import com.sb.data.client.job.JobArtifactType;

import java.io.Serializable;

public class DocGroupKey extends JobArtifact implements Serializable, IsSerializable {

    private static final long serialVersionUID = 1L;

    public DocGroupKey() {
    }
    
    public DocGroupKey(int id) {
        super(id);
    }
    
    @Override
    public JobArtifactType getArtifactType() {
        return JobArtifactType.GROUP;
    }
}
