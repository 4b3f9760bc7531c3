package com.calnorel.events;

/**
 * Sticky event for a tapped OneSignal content notification. The notification type passed to the
 * constructor is not kept: the event class already tells it.
 */
public class OneSignalContentEvent {
  private final String mDocumentKey;

  public OneSignalContentEvent(String type, String documentKey) {
    mDocumentKey = documentKey;
  }

  public String getDocumentKey() {
    return mDocumentKey;
  }
}
