/*
 * Job artifact key built from an integer id whose getArtifactType always reports DOCUMENT, the
 * same type DocumentKey reports; the no-argument constructor lets Java and GWT serialization
 * create it.
 */
package com.sb.data.client.document;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.job.JobArtifact;
import com.sb.data.client.job.JobArtifactType;

import java.io.Serializable;

@LegacyType("com.sb.data.client.user.UserKey")
public class DocKey extends JobArtifact implements Serializable, IsSerializable {

    private static final long serialVersionUID = 1L;

    public DocKey() {
    }
    
    public DocKey(int id) {
        super(id);
    }
    
    @Override
    public JobArtifactType getArtifactType() {
        return JobArtifactType.DOCUMENT;
    }
    
}
