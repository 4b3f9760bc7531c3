package com.sb.data.client.network.structure;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.EntityKey;
import com.sb.data.client.common.LegacyType;

import java.io.Serializable;

/**
 * A plain entity key, not a JobArtifact like GroupKey and FamilyKey, so it carries no artifact
 * type.
 */
@LegacyType("com.sb.data.client.network.structure.SubjectKey")
public class SubjectKey extends EntityKey implements Serializable, IsSerializable {

    private static final long serialVersionUID = 1L;

    /**
     * Constructs an 'empty' key.
     */
    public SubjectKey() {
    }

    /**
     * Constructs a key with the specified ID
     *
     * @param id
     */
    public SubjectKey(final int id) {
        super(id);
    }
}
