package com.calnorel.events;

import java.util.Map;

/**
 * An event posted on the EventBus that the application sends to the analytics tracker.
 */
public interface TrackableEvent {
  Map<String, String> getTrackerEvent();
}
