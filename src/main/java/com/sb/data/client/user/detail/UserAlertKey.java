package com.sb.data.client.user.detail;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.EntityKey;
import com.sb.data.client.common.LegacyType;

import java.io.Serializable;

/**
 *  One more key used by GWT Serialization
 */
@LegacyType("com.sb.data.client.user.detail.UserAlertKey")
public class UserAlertKey extends EntityKey implements Serializable, IsSerializable
{
	/** used to comply with serializable standards */
    private static final long serialVersionUID = 1L;

    /** no-arg constructor for serialization */
    public UserAlertKey()
    {
    }

    public UserAlertKey( final Integer userID )
    {
        // Passes the user ID to EntityKey; what happens with a null ID is decided there.
        super(userID);
    }

}
