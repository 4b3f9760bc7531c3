// Stand-in for Quantcast measurement (not served by any registry): session start/stop only feeds
// the remote measurement service, so it does nothing.
package com.quantcast.measurement.service;

import android.app.Activity;

public class QuantcastClient {

    private QuantcastClient() {
    }

    public static void activityStart(Activity activity, String apiKey, String userIdentifier, String[] labels) {
    }

    public static void activityStart(Activity activity) {
    }

    public static void activityStop() {
    }
}
