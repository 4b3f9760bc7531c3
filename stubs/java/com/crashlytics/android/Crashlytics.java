// Stand-in for Crashlytics (not served by any registry): log(priority, tag, msg) writes to logcat
// as the real one does; the crash-report side (exceptions, keys, user id) is a remote service and
// does nothing.
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit<Void> {

    public static class Builder {

        /** The core kit's settings only matter to the remote reporter. */
        public Builder core(CrashlyticsCore core) {
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics();
        }
    }

    public static void log(int priority, String tag, String msg) {
        android.util.Log.println(priority, tag, msg);
    }

    public static void logException(Throwable throwable) {
    }

    public static void setUserIdentifier(String identifier) {
    }

    public static void setString(String key, String value) {
    }

    public static void setInt(String key, int value) {
    }

    public static void setBool(String key, boolean value) {
    }
}
