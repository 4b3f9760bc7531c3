/*
 * Immutable carrier of a title string and a saved flag, both stored exactly as passed to the
 * constructor and returned by the two getters.
 */
package com.calnorel.events;

public class DialogDismissStrEvent {

  private final String mTitleString;
  private final boolean mIsSaved;

  public DialogDismissStrEvent(String titleString, boolean isSaved) {
    this.mTitleString = titleString;
    this.mIsSaved = isSaved;
  }

  public boolean getIsSaved() {
    return mIsSaved;
  }

  public String getTitleString() {
    return mTitleString;
  }
}
