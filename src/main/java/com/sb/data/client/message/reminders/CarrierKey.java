/*
 * Entity key for carriers. It is a plain EntityKey subclass whose only constructors are a
 * no-argument one and one that passes an int id up.
 */
package com.sb.data.client.message.reminders;

import com.sb.data.client.EntityKey;
import com.sb.data.client.common.LegacyType;

@LegacyType (value="com.sb.data.client.message.reminders.CarrierKey")
public class CarrierKey extends EntityKey {

    private static final long serialVersionUID = 1L;

    public CarrierKey () {
    }

    public CarrierKey (int id) {
        super (id);
    }

  
}
