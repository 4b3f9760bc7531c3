/*
 * Immutable carrier of a single flag, set once by the constructor, reporting whether adding a
 * folder succeeded.
 */
package com.calnorel.events;

public class AddFolderEvent {
  private final boolean mSuccessful;

  public AddFolderEvent(boolean successful) {
    mSuccessful = successful;
  }

  public boolean isSuccessful() {
    return mSuccessful;
  }

}
