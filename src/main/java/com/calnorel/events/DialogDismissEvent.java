/*
 * Holds the dismissing sender only through a weak reference, so getSender returns null once that
 * sender has been garbage collected.
 */
package com.calnorel.events;

import java.lang.ref.WeakReference;

public class DialogDismissEvent {
  private final WeakReference<Object> mSender;

  public DialogDismissEvent(Object sender) {
    mSender = new WeakReference<Object>(sender);
  }

  public Object getSender() {
    return mSender.get();
  }
}
