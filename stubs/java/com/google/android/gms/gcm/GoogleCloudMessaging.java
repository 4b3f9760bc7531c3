// Stand-in for GCM, play-services-gcm (not served by any registry): getMessageType reads the
// intent as the real one does. The real register gets a registration id from Google's GCM
// service; this one hands out one plain id per process, "local-stand-in-gcm:<random id>", which
// the app then sends to the server stand-in as the device's id.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private static GoogleCloudMessaging sInstance;

    private final String registrationId = "local-stand-in-gcm:" + UUID.randomUUID();

    private GoogleCloudMessaging() {
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleCloudMessaging();
        }
        return sInstance;
    }

    public String register(String... senderIds) throws IOException {
        return registrationId;
    }

    /**
     * Null unless the intent is a GCM receive intent; a receive intent without a
     * "message_type" extra is a regular message.
     */
    public String getMessageType(Intent intent) {
        if (!"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            return null;
        }
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
