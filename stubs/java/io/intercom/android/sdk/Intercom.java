// Stand-in for the Intercom messenger SDK (io.intercom.android:intercom-sdk-base). The served AAR
// needs some 25 androidx and OkHttp 4 libraries that clash with the support library this app is
// built on, and its work is talking to Intercom's servers, which can't be had here. This keeps
// the calls the app makes: one client that remembers its key and whether in-app messages show.
package io.intercom.android.sdk;

import android.app.Application;

public class Intercom {

    public enum Visibility { GONE, VISIBLE }

    private static Intercom client;

    private final String apiKey;
    private final String appId;
    private Visibility inAppMessageVisibility = Visibility.VISIBLE;

    private Intercom(String apiKey, String appId) {
        this.apiKey = apiKey;
        this.appId = appId;
    }

    public static synchronized void initialize(Application application, String apiKey, String appId) {
        client = new Intercom(apiKey, appId);
    }

    public static synchronized Intercom client() {
        if (client == null) {
            throw new IllegalStateException("Please call Intercom.initialize() before requesting the client.");
        }
        return client;
    }

    public void setInAppMessageVisibility(Visibility visibility) {
        inAppMessageVisibility = visibility;
    }

    /** Forgets the signed-in user; the messenger shows again for the next one. */
    public void reset() {
        inAppMessageVisibility = Visibility.VISIBLE;
    }
}
