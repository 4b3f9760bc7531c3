/*
 * Entity key for a referrer: the int constructor boxes its id and passes it to the parent key,
 * while the no-arg form passes no id.
 */
package com.sb.data.client.referrers;

import com.sb.data.client.EntityKey;
import com.sb.data.client.common.LegacyType;

@LegacyType(value = "com.sb.data.client.referrers.ReferrerKey")
public class ReferrerKey extends EntityKey {
  private static final long serialVersionUID = 1L;

  public ReferrerKey() {
  }

  public ReferrerKey(int id) {
    super(Integer.valueOf(id));
  }
}
