// Stand-in for FacebookSdk of the Facebook SDK (com.facebook.android:facebook-core). The SDK's
// work is talking to Facebook's servers, which can't be had here; the stand-ins in com.facebook
// keep the calls the app makes. Initialising only records that it happened.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    public interface InitializeCallback {
        void onInitialized();
    }

    private static boolean initialized;

    private FacebookSdk() {
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    public static synchronized void sdkInitialize(Context context, InitializeCallback callback) {
        initialized = true;
        if (callback != null) {
            callback.onInitialized();
        }
    }
}
