/*
 * Routes log output either to Crashlytics or to Android logcat, depending on a flag that stays
 * false until Crashlytics has started. Every emitting method first turns a null or empty tag into
 * "" and, where it takes a message, a null or empty message into a placeholder. It then checks
 * sCrashlyticsInitialized to pick the destination, and the overloads that take a Throwable also
 * report it to Crashlytics as an exception. A static initializer fixes sCrashlyticsEnabled when
 * the class loads, and setCrashlyticsInitialized must be called afterward to switch the routing.
 * Two helpers format intent extras and bundle entries one line per key through d.
 */
package com.calnorel.util;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.calnorel.SbApplication;

/**
 * Utilities to the {@link com.crashlytics.android.Crashlytics} and {@link android.util.Log}
 * classes.
 */
public class Log {
    private static final String TAG = Log.class.getSimpleName();

    private static final int MIN_RELEASE_LOG_LEVEL = android.util.Log.INFO;
    // enable crashlytics logging even in developer builds
    private static final boolean FORCE_CRASHLYTICS_ENABLED = true;

    /**
     * Substituted for a null or empty message in the overloads that take a message, so the
     * destination never receives an empty text there.
     */
    private static final String NO_MESSAGE = "no message";

    /**
     * Defaults to false, so calls made before setCrashlyticsInitialized go to logcat. This
     * includes the i and e calls made inside the static initializer itself.
     */
    private static boolean sCrashlyticsInitialized;

    /**
     * Assigned exactly once, when the class loads. As the initializer is written, it ends up true
     * whether the version check succeeds, finds a developer build, or throws.
     */
    private static final boolean sCrashlyticsEnabled;
    static {
        boolean enabled = true;
        // Any failure here is caught as Throwable, so class loading cannot abort on this check.
        // That covers a null context, a missing package, or a null versionName hitting contains.
        try {
            // builds with a "dirty" version name are developer builds
            boolean developerBuild = SbApplication.getAppContext().getPackageManager()
                    .getPackageInfo(SbApplication.getAppContext().getPackageName(), 0)
                    .versionName.contains("dirty");
            if (developerBuild) {
                enabled = true;
                i(TAG, "Developer build, overridden by FORCE_CRASHLYTICS_ENABLED - Crashlytics enabled");
            }
        } catch (Throwable t) {
            e(TAG, "Couldn't verify Crashlytics status; defaulting to enabled");
        } finally {
            // Assigning in finally sets the blank final field on every path, which
            // definite-assignment rules require.
            sCrashlyticsEnabled = enabled;
        }
    }

    /**
     * Called once Fabric has started Crashlytics. From then on messages go to Crashlytics when the
     * static initializer found it enabled.
     */
    public static void setCrashlyticsInitialized() {
        // Copies the enabled flag rather than setting true, so if Crashlytics were disabled,
        // messages would keep going to logcat.
        sCrashlyticsInitialized = sCrashlyticsEnabled;
    }

    public static void i(String tag, String msg) {
        if (StringUtils.isNullOrEmpty(tag)) {
            tag = "";
        }
        if (StringUtils.isNullOrEmpty(msg)) {
            msg = NO_MESSAGE;
        }
        // Crashlytics.log both records the line for crash reports and, in debug setups, may echo
        // it. The else branch is the only path to logcat once this flag is false.
        if (sCrashlyticsInitialized) {
            Crashlytics.log(android.util.Log.INFO, tag, msg);
        } else {
            android.util.Log.i(tag, msg);
        }
    }
    public static void e(String tag, String msg) {
        if (StringUtils.isNullOrEmpty(tag)) {
            tag = "";
        }
        if (StringUtils.isNullOrEmpty(msg)) {
            msg = NO_MESSAGE;
        }
        if (sCrashlyticsInitialized) {
            Crashlytics.log(android.util.Log.ERROR, tag, msg);
        } else {
            android.util.Log.e(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
    }

    public static void v(String tag, String msg) {
    }

    public static void w(String tag, String msg) {
        if (StringUtils.isNullOrEmpty(tag)) {
            tag = "";
        }
        if (StringUtils.isNullOrEmpty(msg)) {
            msg = NO_MESSAGE;
        }
        if (sCrashlyticsInitialized) {
            Crashlytics.log(android.util.Log.WARN, tag, msg);
        } else {
            android.util.Log.w(tag, msg);
        }
    }

    public static int v(String tag, String msg, Throwable tr) {
        return -1;
    }

    public static int d(String tag, String msg, Throwable tr) {
        return -1;
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (StringUtils.isNullOrEmpty(tag)) {
            tag = "";
        }
        if (StringUtils.isNullOrEmpty(msg)) {
            msg = NO_MESSAGE;
        }
        // Crashlytics gets the message as a log line plus the throwable as a separate non-fatal
        // report, while logcat receives both in a single call.
        if (sCrashlyticsInitialized) {
            Crashlytics.log(android.util.Log.INFO, tag, msg);
            Crashlytics.logException(tr);
        } else {
            android.util.Log.i(tag, msg, tr);
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (StringUtils.isNullOrEmpty(tag)) {
            tag = "";
        }
        if (StringUtils.isNullOrEmpty(msg)) {
            msg = NO_MESSAGE;
        }
        if (sCrashlyticsInitialized) {
            Crashlytics.log(android.util.Log.WARN, tag, msg);
            Crashlytics.logException(tr);
        } else {
            android.util.Log.w(tag, msg, tr);
        }
    }

    /**
     * (log.cat level - Warning)  String.valueOf(tr)
     */
    public static void w(String tag, Throwable tr) {
        if (StringUtils.isNullOrEmpty(tag)) {
            tag = "";
        }
        // Unlike the message overloads, a null tr leaves the message as "" rather than NO_MESSAGE.
        // Otherwise the message is tr.toString(), for example "java.io.IOException: timeout".
        String msg = "";
        if (tr != null) {
            msg = tr.toString();
        }
        if (sCrashlyticsInitialized) {
            Crashlytics.log(android.util.Log.WARN, tag, msg);
            Crashlytics.logException(tr);
        } else {
            android.util.Log.w(tag, msg, tr);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (StringUtils.isNullOrEmpty(tag)) {
            tag = "";
        }
        if (StringUtils.isNullOrEmpty(msg)) {
            msg = NO_MESSAGE;
        }
        if (sCrashlyticsInitialized) {
            Crashlytics.log(android.util.Log.ERROR, tag, msg);
            Crashlytics.logException(tr);
        } else {
            android.util.Log.e(tag, msg, tr);
        }
    }

    /**
     * (log.cat level - Error)  String.valueOf(tr)
     */
    public static void e(String tag, Throwable tr) {
        if (StringUtils.isNullOrEmpty(tag)) {
            tag = "";
        }
        String msg = "";
        if (tr != null) {
            msg = tr.toString();
        }
        if (sCrashlyticsInitialized) {
            Crashlytics.log(android.util.Log.ERROR, tag, msg);
            Crashlytics.logException(tr);
        } else {
            android.util.Log.e(tag, msg, tr);
        }
    }

    public static String getStackTraceString(Throwable tr) {
        return "";
    }

    /**
     * Writes one d line for the intent, then one per extra. CharSequence values are wrapped in
     * quotes so empty or blank strings stay visible: with msg "onNewIntent" and extra name="Ann",
     * the line is onNewIntent: extras[name] = "Ann".
     */
    public static void logIntentWithExtras(String tag, Intent i, String msg) {
        String prefix = "";
        if (msg != null) {
            prefix = msg + ": ";
        }
        d(tag, prefix + "intent = " + i);
        // A null intent stops after the first line, which already printed "intent = null".
        if (i == null) {
            return;
        }
        if (i.getExtras() == null) {
            d(tag, prefix + "  extras is null");
        } else if (i.getExtras().isEmpty()) {
            d(tag, prefix + "  extras is empty");
        } else {
            for (String key : i.getExtras().keySet()) {
                Object obj = i.getExtras().get(key);
                if (obj instanceof CharSequence) {
                    d(tag, prefix + "  extras[" + key + "] = \"" + obj + "\"");
                } else {
                    d(tag, prefix + "  extras[" + key + "] = " + obj);
                }
            }
        }
    }

    public static void logBundle(String tag, Bundle b, String msg, String bundleLabel) {
        String prefix = "";
        if (null != msg) {
            prefix = msg + ": ";
        }
        // The prefix is the optional msg plus ": ", then the label or "bundle". With msg
        // "onCreate" and a null label, lines read onCreate: bundle[key] = value.
        prefix += !TextUtils.isEmpty(bundleLabel) ? bundleLabel : "bundle";
        if (null != b) {
            // Only a null key set takes the "empty" branch; a bundle with no keys loops zero times
            // and prints nothing.
            if (null != b.keySet()) {
                for (String key : b.keySet()) {
                    Object obj = b.get(key);
                    if (obj instanceof CharSequence) {
                        d(tag, prefix + "[" + key + "] = \"" + obj + "\"");
                    } else {
                        d(tag, prefix + "[" + key + "] = " + obj);
                    }
                }
            } else {
                d(tag, prefix + "empty");
            }

        } else {
            d(tag, prefix + "null");
        }
    }
}
