/*
 * Holds the Integer id that identifies an entity. Equality needs equal ids (null matching null)
 * and the same key family, found by climbing the class hierarchy; an Entity argument is compared
 * through its own key, and hashCode uses only the id, which equal keys always share.
 */
package com.sb.data.client;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.job.JobArtifact;

import java.io.Serializable;

public class EntityKey implements Serializable, IsSerializable {
	private static final long serialVersionUID = 1L;

	private Integer		id;

	public EntityKey() {
	}

	public EntityKey(Integer id) {
		this.id = id;
	}

	@JsonProperty
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	@Override
	public int hashCode() {
		return (id == null ? 0 : id.hashCode()) + 31;
	}

	@Override
	public boolean equals(Object obj) {
		boolean result = false;

		if (this == obj) {
			result = true;
		}
		else if (obj != null) {
			EntityKey other = null;
			if (obj instanceof EntityKey) {
				other = (EntityKey) obj;
			}
			else if (obj instanceof Entity) {
				other = ((Entity) obj).getEntityKey();
			}

			if (other != null && (id == null ? other.id == null : id.equals(other.id))) {
				Class<?> c1 = getLowestSubclass(getClass());
				Class<?> c2 = getLowestSubclass(other.getClass());

				result = c1 == c2;
			}
		}

		return result;
	}

	/**
	 * Climbs superclasses until the next one would be EntityKey or JobArtifact, returning the
	 * class right under them, or the class itself if it is one of those two; so a subclass of a
	 * key class equals its parent class's key with the same id.
	 */
	private Class<?> getLowestSubclass(Class<?> c) {
		if (c != EntityKey.class && c != JobArtifact.class) {
			Class<?> superClass = c.getSuperclass();

			if (superClass != null && superClass != EntityKey.class && superClass != JobArtifact.class) {
				c = getLowestSubclass(superClass);
			}
		}

		return c;
	}

	@Override
	public String toString() {
		return id != null ? id.toString() : "[no id]";
	}

	public static boolean isNotNull(EntityKey key) {
		return !isNull(key);
	}

	public static boolean isNull(EntityKey key) {
		return key == null || key.getId() == null;
	}

	//**************************************************************************
	// Methods used by Jackson to represent an EntityKey as JSON
	//**************************************************************************

	private Integer value() {
		return id;
	}

	public static interface EntityKeyMixin {
		@JsonValue
		Integer value();
	}
}
