package com.sb.data.client.document.storage;

import com.sb.data.client.user.UserKey;

/**
 * Simple holder implementation of UserFolderKey.
 */
public class UserFolderKeyImpl implements UserFolderKey {
  /**
   * Plain holder with no equals or hashCode of its own, so two instances holding the same keys are
   * not equal.
   */
  private UserKey userKey;
  private FolderKey folderKey;

  /**
   * Constructor for UserFolderKeyImpl that initializes the userKey and folderKey
   * members.
   * 
   * @param user The UserKey
   * @param folder The FolderKey
   */
  public UserFolderKeyImpl(UserKey user, FolderKey folder) {
    // Stores both keys as given. Nulls are accepted and the getters return them unchanged.
    this.userKey = user;
    this.folderKey = folder;
  }

  @Override
  public UserKey getUser() {
    return userKey;
  }

  /**
   * Set the user.
   * 
   * @param userKey User key
   */
  public void setUserKey(UserKey userKey) {
    this.userKey = userKey;
  }

  @Override
  public FolderKey getFolderKey() {
    return folderKey;
  }

  /**
   * Set the folder key.
   * 
   * @param folderKey Folder key
   */
  public void setFolderKey(FolderKey folderKey) {
    this.folderKey = folderKey;
  }
}
