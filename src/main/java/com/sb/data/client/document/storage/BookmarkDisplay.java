/*
 * Bookmark as sent to clients: its key, the folders it belongs to and a shared flag, with the
 * first folder also exposed as folderWithoutParents. The getters return the stored references
 * directly, so a caller that changes the returned list changes this object.
 */
package com.sb.data.client.document.storage;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

import java.io.Serializable;
import java.util.List;

@LegacyType("com.sb.data.client.document.storage.BookmarkDisplay")
@WebServiceValue("bookmark")
public class BookmarkDisplay implements Serializable, IsSerializable, WebServiceObject {
  private static final long serialVersionUID = 1L;
  private BookmarkKey bookmarkKey;

  /**
   * Stored exactly as given to setFolders and may be null. getFolderWithoutParents handles both
   * null and empty.
   */
  private List<FolderDisplay> folders;
  private boolean shared;

  @JsonProperty("bookmarkKey")
  @WebServiceValue("bookmarkKey")
  public BookmarkKey getBookmarkKey() {
    return bookmarkKey;
  }

  public void setBookmarkKey(BookmarkKey bookmarkKey) {
    this.bookmarkKey = bookmarkKey;
  }

  @JsonProperty("folders")
  @WebServiceValue("folders")
  public List<FolderDisplay> getFolders() {
    return folders;
  }

  public void setFolders(List<FolderDisplay> folders) {
    this.folders = folders;
  }

  /**
   * Unlike the other getters, this one carries no JsonProperty or WebServiceValue annotation.
   */
  public boolean isShared() {
    return shared;
  }

  public void setShared(boolean shared) {
    this.shared = shared;
  }

  // First folder of the list, or null when there is none
  @WebServiceValue("folderWithoutParents")
  public FolderDisplay getFolderWithoutParents() {
    return folders == null || folders.isEmpty() ? null : folders.get(0);
  }
}
