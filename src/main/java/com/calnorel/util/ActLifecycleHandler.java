package com.calnorel.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts the app's activities through their lifecycle callbacks so that receivers can tell whether
 * the app is in the foreground, in the background or has no activity at all. Registered in
 * SbApplication.onCreate.
 */
public class ActLifecycleHandler implements Application.ActivityLifecycleCallbacks {

    private static int created;
    private static int destroyed;
    private static int started;
    private static int stopped;
    private static int resumed;
    private static int paused;

    /**
     * True while at least one activity exists (created and not yet destroyed).
     */
    public static boolean isApplicationCreated() {
        return created > destroyed;
    }

    /**
     * True while an activity is started and not yet stopped.
     */
    public static boolean isApplicationVisible() {
        return started > stopped;
    }

    /**
     * True while an activity is resumed and not yet paused.
     */
    public static boolean isApplicationInForeground() {
        return resumed > paused;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        ++created;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        ++started;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        ++resumed;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        ++paused;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        ++stopped;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        ++destroyed;
    }
}
