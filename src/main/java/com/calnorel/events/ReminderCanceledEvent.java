/*
 * Immutable carrier of one reminder id integer, read back through getReminderId.
 */
package com.calnorel.events;

public class ReminderCanceledEvent {
  private final int mReminderId;

  public ReminderCanceledEvent(int reminderId) {
    mReminderId = reminderId;
  }

  public int getReminderId() {
    return mReminderId;
  }
}
