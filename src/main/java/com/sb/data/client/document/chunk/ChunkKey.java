/*
 * Chunk identifier. The int constructor boxes the chunk id and hands it to the EntityKey
 * constructor, while the empty constructor adds no state of its own.
 */
package com.sb.data.client.document.chunk;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.EntityKey;
import com.sb.data.client.common.LegacyType;

import java.io.Serializable;

@LegacyType("com.sb.data.client.document.chunk.ChunkKey")
public class ChunkKey extends EntityKey implements Serializable, IsSerializable {
  private static final long serialVersionUID = 1L;

  public ChunkKey() {
  }

  public ChunkKey(int chunkId) {
    super(Integer.valueOf(chunkId));
  }
}
