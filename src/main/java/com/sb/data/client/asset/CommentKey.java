/*
 * Identifies a comment by the inherited id plus a type that says whether it belongs to a whole
 * document or a chunk. Equality and hashing combine both, so two keys with the same id but
 * different types are distinct map keys.
 */
package com.sb.data.client.asset;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.EntityKey;
import com.sb.data.client.common.LegacyType;

import java.io.Serializable;

@LegacyType("com.sb.data.client.asset.CommentKey")
public class CommentKey extends EntityKey implements Serializable, IsSerializable {

	private static final long serialVersionUID = 1L;

	public enum COMMENT_TYPE{DOCUMENT, CHUNK};
	
	public CommentKey()
	{
		super();
	}
		
	public CommentKey(Integer id) {
		super(id);
	}
	
	/**
	 * Both constructors leave this null until setType is called; a null type hashes as 0 and
	 * equals only another null type.
	 */
	COMMENT_TYPE type;
	
	public COMMENT_TYPE getType() {
		return type;
	}

	public void setType(COMMENT_TYPE type) {
		this.type = type;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		CommentKey other = (CommentKey) obj;
		if (getId() == null ? other.getId() != null : !getId().equals(other.getId()))
			return false;
		if (type != other.type)
			return false;
		return true;
	}	
}
