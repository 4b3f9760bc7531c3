/*
 * Immutable analytics event whose four public final fields are turned into a Google Analytics
 * tracker map by getTrackerEvent. The three shorter constructors all delegate to the four-argument
 * one, filling in an empty label and a zero value.
 */
package com.calnorel.events;

import com.google.analytics.tracking.android.MapBuilder;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;

import java.util.Locale;
import java.util.Map;

public class AnalyticsEvent implements TrackableEvent {
  public final EventCategory category;
  public final EventAction action;
  public final String label;
  public final long value;

  public AnalyticsEvent(EventCategory category, EventAction action) {
    this(category, action, "", 0);
  }

  public AnalyticsEvent(EventCategory category, EventAction action, String label) {
    this(category, action, label, 0);
  }

  public AnalyticsEvent(EventCategory category, EventAction action, long value) {
    this(category, action, "", value);
  }

  public AnalyticsEvent(EventCategory category, EventAction action, String label, long value) {
    this.category = category;
    this.action = action;
    this.label = label;
    this.value = value;
  }

  @Override
  public Map<String, String> getTrackerEvent() {
    // Enum names are lowercased with Locale.ENGLISH so the result does not depend on the device
    // locale; a constant named FOO_BAR becomes "foo_bar", while label and value pass through
    // unchanged.
    return MapBuilder.createEvent(category.name().toLowerCase(Locale.ENGLISH), action.name()
        .toLowerCase(Locale.ENGLISH), label, value)
        .build();
  }

  @Override
  public String toString() {
    return "AnalyticsEvent{" +
        "category=" + category +
        ", action=" + action +
        ", label='" + label + '\'' +
        ", value=" + value +
        '}';
  }
}
