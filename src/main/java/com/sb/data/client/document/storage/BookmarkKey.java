/*
 * Bookmark identifier. Its numeric id lives in EntityKey, and it holds separate user, document and
 * folder keys that stay null until their setters are called.
 */
package com.sb.data.client.document.storage;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.EntityKey;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.document.DocumentKey;
import com.sb.data.client.user.UserKey;

import java.io.Serializable;

@LegacyType("com.sb.data.client.document.storage.BookmarkKey")
public class BookmarkKey extends EntityKey implements Serializable, IsSerializable {
  private static final long serialVersionUID = 1L;

  private UserKey user;
  private DocumentKey document;
  private FolderKey folder;

  public BookmarkKey() {
  }

  /**
   * Stores the id through setId instead of a superclass constructor. The user, document and folder
   * fields are left null.
   */
  public BookmarkKey(int bookmarkId) {
    setId(bookmarkId);
  }

  public UserKey getUser() {
    return user;
  }

  public void setUser(UserKey user) {
    this.user = user;
  }

  public DocumentKey getDocument() {
    return document;
  }

  public void setDocument(DocumentKey document) {
    this.document = document;
  }

  public FolderKey getFolder() {
    return folder;
  }

  public void setFolder(FolderKey folder) {
    this.folder = folder;
  }
}
