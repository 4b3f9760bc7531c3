/*
 * Immutable carrier of one FolderDisplay reference; the getter and toString use that same
 * reference, which may be null because the constructor does not check it.
 */
package com.calnorel.events;

import com.sb.data.client.document.storage.FolderDisplay;

public class ClassAddedEvent {
  private final FolderDisplay mFolderDisplay;

  public ClassAddedEvent(FolderDisplay folderDisplay) {

    mFolderDisplay = folderDisplay;
  }

  public FolderDisplay getFolderDisplay() {
    return mFolderDisplay;
  }

  @Override
  public String toString() {
    return "ClassAddedEvent{" +
        "mFolderDisplay=" + mFolderDisplay +
        '}';
  }
}
