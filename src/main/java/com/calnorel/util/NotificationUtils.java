/*
 * Registers the app's single notification channel on Android 8.0 and later, and does nothing on
 * earlier versions.
 */
package com.calnorel.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

// Android 8.0 requires that notification channels be set up before sending notifications;
// this is not required for lower Android versions.
public class NotificationUtils {
    public static final String ANDROID_CHANNEL_ID = "com.calnorel";
    public static final String ANDROID_CHANNEL_NAME = "CALNOREL ANDROID CHANNEL";

    public static void initChannels(Context context) {
        // NotificationChannel does not exist below API 26, so returning early keeps older devices
        // from touching it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationChannel channel = new NotificationChannel(ANDROID_CHANNEL_ID,
                ANDROID_CHANNEL_NAME,
                NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription("CalnoRel notification channel");
        // Creating a channel with an existing ID does not add a duplicate, so calling initChannels
        // repeatedly leaves one channel.
        notificationManager.createNotificationChannel(channel);
    }
}
