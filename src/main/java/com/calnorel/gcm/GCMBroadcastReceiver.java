/*
 * Handles GCM broadcasts and, like the Firebase messaging service, turns each one into a single
 * combined notification built by SbNotificationBuilder. onReceive returns early on broadcasts
 * carrying the google.c.a.c_l extra and honours a NOTIFICATION_CLEAR flag. It then routes
 * send-error, deleted and regular message types to handleMessage and ignores all other types.
 * handleMessage posts the intent on the EventBus, adds an analytics label and an appState extra,
 * and shows a notification only if the builder's init accepts the intent. The static notifId and
 * notificationTitles carry state between broadcasts, so each new notification replaces the last
 * one and lists the earlier titles.
 */
package com.calnorel.gcm;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.calnorel.events.GCMReceivedEvent;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;
import com.calnorel.keyconstant.SourceType;
import com.calnorel.util.ActLifecycleHandler;
import com.calnorel.util.Log;
import com.calnorel.util.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = GCMBroadcastReceiver.class.getSimpleName();

    /**
     * Last posted notification id; stays 0 until the first notification is shown.
     */
    private static int notifId = 0;
    /**
     * Titles gathered across broadcasts; only the NOTIFICATION_CLEAR flag empties this list, and
     * no dismissal check does.
     */
    private static ArrayList<String> notificationTitles = new ArrayList<String>();

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d(TAG,"Logging: onReceive ");
        Bundle extras = intent.getExtras();

        // Returning here means such broadcasts get no event, no tracking and no notification from
        // this receiver.
        if(extras != null && extras.containsKey("google.c.a.c_l")){
            //its simply receiving the message
            //dont do anything yet.
            return;
        }
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        Log.d(TAG,"Logging:messageType " + messageType);

        // NOTIFICATION_CLEAR empties the title list before handling starts. notifId is not reset,
        // so the previous notification is still cancelled when the next one shows.
        boolean clearNotifications = intent.getBooleanExtra("NOTIFICATION_CLEAR", false);
        if (clearNotifications){
            notificationTitles.clear();
        }

        if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
            handleMessage(context, intent, "Send error: " + extras.toString());
        } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
            handleMessage(context, intent, "Deleted messages on server: " +
                    extras.toString());
            // If it's a regular GCM message, do some work.
        } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {

            // With null extras the message is still handled; handleMessage works from the intent
            // itself.
            if(extras != null){
                handleMessage(context, intent, "Received: " + extras.toString());
            } else {
                handleMessage(context, intent, "Received: null");

            }


        }
    }

    private void handleMessage(Context context, Intent intent, String msg) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        SbNotificationBuilder mBuilder = new SbNotificationBuilder(context, "com.calnorel");

        // Passes the earlier titles to the builder. The last shown notification is cancelled once
        // the new one builds, so one combined notification replaces it.
        if (notifId > 0) {
            mBuilder.addPriorNotification(notificationTitles);
        }

        EventBus.getDefault().post(new GCMReceivedEvent(intent));

        // A non-empty custom extra labels the broadcast one_signal; otherwise a non-empty type
        // becomes the lowercased label.
        String oneSignalJsonString = intent.getStringExtra("custom");
        if(!StringUtils.isNullOrEmpty(oneSignalJsonString)){

            intent.putExtra("alert", intent.getStringExtra("alert"));
            NotificationTracker.setAnalyticsLabel(intent, SourceType.one_signal.name());
        } else {

            String type = intent.getStringExtra("type");
            if(!StringUtils.isNullOrEmpty(type)){

                NotificationTracker.setAnalyticsLabel(intent, type);
            }
        }

        // The same state split as the Firebase path: visible and in the foreground, never created
        // (closed), created but in the background. In the foreground but not visible sets an empty
        // appState and tracks nothing.
        if(ActLifecycleHandler.isApplicationVisible() && ActLifecycleHandler.isApplicationInForeground()){

            intent.putExtra("appState", EventAction.notification_received_foreground.name());
            NotificationTracker.trackNotification(context, EventCategory.NOTIFICATIONS,
                    EventAction.notification_received_foreground, intent);
        }else if(!ActLifecycleHandler.isApplicationInForeground() && !ActLifecycleHandler.isApplicationCreated()){

            intent.putExtra("appState", EventAction.notification_received_closed.name());
            NotificationTracker.trackNotification(context, EventCategory.NOTIFICATIONS,
                    EventAction.notification_received_closed, intent);
        }else if(!ActLifecycleHandler.isApplicationInForeground()){

            intent.putExtra("appState", EventAction.notification_received_background.name());
            NotificationTracker.trackNotification(context, EventCategory.NOTIFICATIONS,
                    EventAction.notification_received_background, intent);
        }else{
            intent.putExtra("appState", "");
        }

        Log.d(TAG,"Logging: handleMessage intent.getStringExtra appState   " + intent.getStringExtra("appState") );

        // If init rejects the intent, nothing is posted or tracked as shown, and the static state
        // is left unchanged.
        if (mBuilder.init(intent)) {
            Log.d(TAG,"Logging: handleMessage init ");
            NotificationTracker.trackNotification(context, EventCategory.NOTIFICATIONS,
                    EventAction.notification_show,intent);

            if (notifId > 0) {
                //cancel prior notification
                mNotificationManager.cancel(notifId);
            }
            // Set only after the previous id is cancelled, so the old notification is removed
            // before this one is posted.
            notifId = mBuilder.getNotificationId();
            notificationTitles.add(mBuilder.getNotificationTitle());

            // On API 24 and up, the first stored title of a MESSAGE-type broadcast becomes the
            // content title; with two or more stored titles this step is skipped.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                Bundle bundle = intent.getExtras();
                if(bundle != null){
                    String type = bundle.getString("type");
                    if(notificationTitles.size() == 1 && !StringUtils.isNullOrEmpty(type) &&  type.equals("MESSAGE")){

                        if(!StringUtils.isNullOrEmpty(mBuilder.getNotificationTitle())){
                            mBuilder.setContentTitle(mBuilder.getNotificationTitle());
                        }
                    }
                }
            }



            Log.d(TAG,"Logging: handleMessage SourceTypestr " + intent.getStringExtra("SourceTypestr"));

            // Posts under the id just stored in notifId, so the next broadcast can cancel it.
            mNotificationManager.notify(mBuilder.getNotificationId(), mBuilder.build());
        }
    }
}
