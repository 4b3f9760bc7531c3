/*
 * Bases equality and hashing of keyed objects on getEntityKey, so an entity can also equal a bare
 * EntityKey; entities without keys are equal only to themselves.
 */
package com.sb.data.client;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

public abstract class Entity implements Serializable, IsSerializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Same value as the key's own hashCode (31 plus the id's hash, or 31 for a null id), so an
	 * entity and an equal key share a bucket; no key gives 0.
	 */
	@Override
	public int hashCode() {
		EntityKey key = getEntityKey();
		return key != null ? 31 + (key.getId() != null ? key.getId().hashCode() : 0) : 0;
	}

	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		
		if (this == obj) {
			result = true;
		}
		else if (obj != null) {
			if (obj instanceof Entity) {
				Entity entity = (Entity) obj;
				if (getEntityKey() != null && entity.getEntityKey() != null) {
					result = getEntityKey().equals(entity.getEntityKey());
				}
			}
			else if (obj instanceof EntityKey) {
				result = getEntityKey() != null && getEntityKey().equals(obj);
			}
		}
		
		return result;
	}

	public abstract EntityKey getEntityKey();
}
