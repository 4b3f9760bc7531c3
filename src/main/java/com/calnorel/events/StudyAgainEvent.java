/*
 * Immutable carrier of one flag, passed in as showSubmitReviewDialog and read through
 * getShowDialog.
 */
package com.calnorel.events;

public class StudyAgainEvent {
  private final boolean mShowDialog;

  public StudyAgainEvent(boolean showSubmitReviewDialog) {
    mShowDialog = showSubmitReviewDialog;
  }

  public boolean getShowDialog() {
    return mShowDialog;
  }
}
