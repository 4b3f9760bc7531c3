// Stand-in for Crashlytics Answers (not served by any registry): a named custom event.
package com.crashlytics.android.answers;

public class CustomEvent {

    private final String mEventName;

    public CustomEvent(String eventName) {
        mEventName = eventName;
    }
}
