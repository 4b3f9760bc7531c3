// Stand-in for FirebaseInstanceId (firebase-iid, whose copy of this class it takes the place of): the
// real one gets the push token from Google's servers for the app's Firebase project, which needs a
// google-services configuration this build does not have. This one hands out one plain token per
// process, "local-stand-in-fcm:<random id>", which the server stand-in keeps as a device of the account.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId sInstance;

    private final String token = "local-stand-in-fcm:" + UUID.randomUUID();

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseInstanceId();
        }
        return sInstance;
    }

    public String getToken() {
        return token;
    }
}
