/*
 * Overloads let callers add an optional string label and an optional numeric value to a
 * category-and-action event.
 */
package com.calnorel.ui.activity;

import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;

/**
 * An activity that sends analytics page views and events.
 */
public interface ISbTrackingActivity {

    void trackPageView(String pageName);

    void trackEvent(EventCategory eventCategory, EventAction eventAction);

    /**
     * The value is a long, so counts or durations can be sent without a label.
     */
    void trackEvent(EventCategory eventCategory, EventAction eventAction, long eventValue);

    void trackEvent(EventCategory eventCategory, EventAction eventAction, String eventLabel);

    void trackEvent(EventCategory eventCategory, EventAction eventAction, String eventLabel, long eventValue);
}
