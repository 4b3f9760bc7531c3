package com.sb.data.client.network;

import com.sb.data.client.EntityKey;
import com.sb.data.client.common.LegacyType;

@LegacyType("com.sb.data.client.network.NetworkRequestKey")
public class NetworkRequestKey extends EntityKey {
    private static final long serialVersionUID = 1L;

    /**
     * Constructs an 'empty' key.
     */
    public NetworkRequestKey() {}

    /**
     * Constructs a key with the specified ID.
     *
     * @param id
     */
    public NetworkRequestKey(final int id) {
        // Stores the id through EntityKey. The no-argument constructor leaves it unset.
        super(id);
    }
}
