package com.sb.data.client.document.storage;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sb.data.client.Entity;
import com.sb.data.client.EntityKey;

/**
 * A folder as the v2 API sends it, with its key as a bare number ({"folderKey": 12, "name": ...}),
 * so it reads with a plain Gson. The size (number of materials in it) is set by the caller.
 */
public class FolderDisplayV2 extends Entity {
  private static final long serialVersionUID = 1L;

  @SerializedName("folderKey")
  @Expose
  private Integer folderKey;

  @SerializedName("name")
  @Expose
  private String name;

  @SerializedName("size")
  @Expose
  private Integer size;

  /**
   * A new key built from the number each time; null when the folder has no key.
   */
  public FolderKey getFolderKey() {
    return folderKey != null ? new FolderKey(folderKey) : null;
  }

  @Override
  public EntityKey getEntityKey() {
    return getFolderKey();
  }

  public String getName() {
    return name;
  }

  /**
   * Null when not known.
   */
  public Integer getSize() {
    return size;
  }

  public void setSize(Integer size) {
    this.size = size;
  }
}
