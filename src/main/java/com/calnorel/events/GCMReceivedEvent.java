/*
 * Immutable wrapper around one Android Intent, which getIntent returns as the same reference it
 * was built with.
 */
package com.calnorel.events;

import android.content.Intent;

public class GCMReceivedEvent {
  private final Intent mIntent;

  public GCMReceivedEvent(Intent intent) {
    mIntent = intent;
  }

  public Intent getIntent() {
    return mIntent;
  }
}
