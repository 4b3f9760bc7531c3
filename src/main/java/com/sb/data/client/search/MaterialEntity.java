package com.sb.data.client.search;

import com.sb.data.client.Entity;
import com.sb.data.client.common.LegacyType;

/**
 * Base of the entities a material search can return: documents and ideas.
 */
@LegacyType("com.sb.data.client.search.MaterialEntity")
public abstract class MaterialEntity extends Entity {
	private static final long serialVersionUID = 1L;
}
