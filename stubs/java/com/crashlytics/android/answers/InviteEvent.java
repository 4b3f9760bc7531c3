// Stand-in for Crashlytics Answers (not served by any registry): the invite event.
package com.crashlytics.android.answers;

public class InviteEvent {
}
