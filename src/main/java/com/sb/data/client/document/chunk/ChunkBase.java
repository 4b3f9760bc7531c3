/*
 * Abstract base for the content chunks of a document. Each chunk carries a type and sub-type, a
 * creator, a creation date and an order number, and subclasses decide when they are empty. Every
 * constructor draws a key from a static counter, so chunks built in the same run get distinct keys
 * until the counter wraps. Equality and hashing look only at the concrete class, the type and the
 * sub-type.
 */
package com.sb.data.client.document.chunk;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.Android;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.user.UserKey;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

import java.io.Serializable;
import java.util.Date;

@LegacyType("com.sb.data.client.document.chunk.ChunkBase")
public abstract class ChunkBase implements WebServiceObject, IsSerializable, Serializable {
  private static final long serialVersionUID = 1L;
  /**
   * Next key to hand out. It starts at 1, so the first chunk gets key 1, the second key 2, and so
   * on. Past Integer.MAX_VALUE the increment wraps to negative values.
   */
  private static int nextFakeChunkKey = 1;

  public enum CHUNK_TYPE implements Serializable, IsSerializable {
    FILE, NOTE, CARD
  }

  public enum CHUNK_SUB_TYPE implements Serializable, IsSerializable {
    AUDIO, VIDEO, IMAGE, TEXT, EQUATION
  }

  CHUNK_TYPE type;
  CHUNK_SUB_TYPE subType;
  private UserKey creator;
  private Date createdOn;

  // A fake key, just to have an entity we can distinguish. Note that this is only
  // valid within the scope of the app
  private int fakeChunkKey;

  @WebServiceValue("chunkKey")
  @Deprecated
  public int getChunkKey() {
    return fakeChunkKey;
  }

  @Deprecated
  private void setChunkKey() {
    // Locks on the class object, matching the static counter, so two threads constructing chunks
    // cannot both read the same value before either increments it.
    synchronized (ChunkBase.class) {
      fakeChunkKey = nextFakeChunkKey++;
    }
  }

  public ChunkBase() {
    setChunkKey();
  }

  public ChunkBase(CHUNK_TYPE type, CHUNK_SUB_TYPE subType) {
    setChunkKey();
    this.type = type;
    this.subType = subType;
  }

  @JsonProperty("type")
  @WebServiceValue("type")
  public CHUNK_TYPE getType() {
    return this.type;
  }

  public void setType(CHUNK_TYPE type) {
    this.type = type;
  }

  @JsonProperty("subType")
  @WebServiceValue("subType")
  public CHUNK_SUB_TYPE getSubType() {
    // A null sub-type reads as TEXT here. But equals and hashCode use the raw field, so a chunk
    // holding null and one holding TEXT are unequal even though both report TEXT.
    return subType == null ? CHUNK_SUB_TYPE.TEXT : subType;
  }

  public void setSubType(CHUNK_SUB_TYPE subType) {
    this.subType = subType;
  }

  public UserKey getCreator() {
    return creator;
  }

  public void setCreator(UserKey creator) {
    this.creator = creator;
  }

  public Date getCreatedOn() {
    return createdOn;
  }

  public void setCreatedOn(Date createdOn) {
    this.createdOn = createdOn;
  }

  /**
   * Order of chunk within a side within a card
   */
  private int sideOrderNumber;

  @JsonProperty("sideOrderNumber")
  @WebServiceValue("sideOrderNumber")
  public int getSideOrderNumber() {
    return sideOrderNumber;
  }

  public void setSideOrderNumber(int sideOrderNumber) {
    this.sideOrderNumber = sideOrderNumber;
  }

  public abstract boolean isEmpty();

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Only the sub-type and type feed the hash, mirroring equals, so equal chunks hash alike
    // whatever their creator, dates, order or key.
    result = prime * result + ((subType == null) ? 0 : subType.hashCode());
    result = prime * result + ((type == null) ? 0 : type.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    // Requires an exact class match, so a CardChunk never equals a chunk of another class, even
    // with the same type and sub-type.
    if (getClass() != obj.getClass()) {
      return false;
    }
    ChunkBase other = (ChunkBase) obj;
    if (subType != other.subType) {
      return false;
    }
    if (type != other.type) {
      return false;
    }
    return true;
  }

  @Android
  @Override
  public String toString() {
    return "ChunkBase{" +
            "type=" + type +
            ", subType=" + subType +
            ", sideOrderNumber=" + sideOrderNumber +
            '}';
  }
}
