/*
 * Immutable carrier of one flag recording whether adding a deck succeeded; toString renders it as
 * AddDeckEvent{mSuccess=true} or with false.
 */
package com.calnorel.events;

public class AddDeckEvent {
  private final boolean mSuccess;

  public AddDeckEvent(boolean success) {
    mSuccess = success;
  }

  public boolean isSuccess() {
    return mSuccess;
  }

  @Override
  public String toString() {
    return "AddDeckEvent{" +
        "mSuccess=" + mSuccess +
        '}';
  }
}
