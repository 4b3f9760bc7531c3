/*
 * Immutable carrier of one success flag for a deck discard; toString renders it as
 * DiscardDeckEvent{mSuccess=false} or with true.
 */
package com.calnorel.events;

public class DiscardDeckEvent {
  private final boolean mSuccess;

  public DiscardDeckEvent(boolean success) {
    mSuccess = success;
  }

  public boolean isSuccess() {
    return mSuccess;
  }

  @Override
  public String toString() {
    return "DiscardDeckEvent{" +
        "mSuccess=" + mSuccess +
        '}';
  }
}
