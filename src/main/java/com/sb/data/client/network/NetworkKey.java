package com.sb.data.client.network;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.job.JobArtifact;
import com.sb.data.client.job.JobArtifactType;

import java.io.Serializable;

 /**
 * Key of a network. A network holds many documents.
 *
 */
public class NetworkKey extends JobArtifact implements Serializable, IsSerializable {
    /**
     * Keeping this value at 1 lets keys serialized earlier still deserialize. Change it only when
     * the field layout changes incompatibly.
     */
    private static final long serialVersionUID = 1L;

    public NetworkKey() {
    }

    /**
     * constructs an entity key with the specified id.
     *
     * @param id entity id
     */
    public NetworkKey(int id) {
        super(id);
    }

    /* (non-Javadoc)
     * @see com.sb.data.client.job.JobArtifact#getArtifactType()
     */
    @Override
    public JobArtifactType getArtifactType() {
        // Always reports NETWORK as the artifact type.
        return JobArtifactType.NETWORK;
    }
    
    
}
