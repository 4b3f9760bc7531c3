/*
 * Immutable carrier of one folder id integer, read back through getmFolderId.
 */
package com.calnorel.events;

public class NewClassInterestEvent {
  private final int mFolderId;

  public NewClassInterestEvent(int folderId) {
    mFolderId = folderId;
  }

  public int getmFolderId() {
    return mFolderId;
  }

}
