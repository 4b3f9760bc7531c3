/*
 * Turns incoming Firebase messages that carry a notification body into one combined status-bar
 * notification. onMessageReceived passes the body and data map to handleFcmMessage. That method
 * copies both into an Intent for the main activity, posts it on the EventBus and tags it with an
 * analytics label and an app state, then lets SbNotificationBuilder decide from the Intent whether
 * to show anything. The static fields notifId and notificationTitles persist across messages in
 * the process, so the last notification can be cancelled and its titles carried into the next one.
 * Order matters: the earlier titles reach the builder before init, and the old notification is
 * cancelled before notifId is overwritten.
 */
package com.calnorel.firebase;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.calnorel.R;
import com.calnorel.events.GCMReceivedEvent;
import com.calnorel.gcm.NotificationTracker;
import com.calnorel.gcm.SbNotificationBuilder;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;
import com.calnorel.keyconstant.SourceType;
import com.calnorel.ui.mainactivity.SbMainActivity;
import com.calnorel.util.ActLifecycleHandler;
import com.calnorel.util.Log;
import com.calnorel.util.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Map;

public class SbFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";


    /**
     * Id of the last notification this service posted; 0 means none yet, which skips both the
     * prior-title step and the cancel step.
     */
    private static int notifId = 0;
    /**
     * Titles shown since the last dismissal, shared across calls; one is appended after each
     * successful build.
     */
    private static ArrayList<String> notificationTitles = new ArrayList<String>();

    /**
     * Called when message is received.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Data-only messages, which have no notification body, stop here and produce no
        // notification.
        if(remoteMessage != null && remoteMessage.getNotification() != null && remoteMessage.getNotification().getBody() != null) {
            handleFcmMessage(getApplicationContext(), remoteMessage.getNotification().getBody(), remoteMessage.getData());
        }
    }

    /**
     * Create and show a simple notification containing the received message.
     *
     * @param messageBody message received.
     */
    private void sendNotification(String messageBody) {

        Log.d(TAG,"Logging: sendNotification " + messageBody);
        Intent intent = new Intent(this, SbMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The fixed id 0 used below means each call replaces the previous notification posted by
        // this method.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "com.calnorel")
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("Message")
                .setContentText(messageBody)
                .setColor(Color.parseColor("#ff00adef"))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    private void handleFcmMessage(Context context, String messageBody, Map dataMap){

        Intent intent = new Intent(this, SbMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("messageBody", messageBody);
        // The data (documentKey, alertText, custom, ...) is what SbNotificationBuilder reads.
        if (dataMap != null) {
            // Each data value is stored as a String; String.valueOf turns a null value into the
            // text "null".
            for (Object key : dataMap.keySet()) {
                intent.putExtra(key.toString(), String.valueOf(dataMap.get(key)));
            }
        }
        // A missing type defaults to MESSAGE, which later allows the single-title content title on
        // newer Android versions.
        if(dataMap != null  && dataMap.containsKey("type")){
            intent.putExtra("type", dataMap.get("type").toString());
        }else {
            intent.putExtra("type", "MESSAGE");
        }
        intent.putExtra("messageKey", "1");

        PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        SbNotificationBuilder mBuilder = new SbNotificationBuilder(context, "com.calnorel");

        // Earlier titles go to the builder while the previous notification is still shown. The
        // previous notification is cancelled once the new one builds, so only one combined
        // notification stays visible.
        if (notifId > 0) {
            // Below API 23 the check always reports active, so there the list is never cleared by
            // this step.
            if (!isNotificationActive(mNotificationManager, notifId)) {
                notificationTitles.clear();
            }
            mBuilder.addPriorNotification(notificationTitles);
        }

        EventBus.getDefault().post(new GCMReceivedEvent(intent));

        // A non-empty custom extra labels the message one_signal; otherwise a non-empty type
        // becomes the label, lowercased by buildLabel, so type MESSAGE gives the label message.
        String oneSignalJsonString = intent.getStringExtra("custom");
        if(!StringUtils.isNullOrEmpty(oneSignalJsonString)){
            NotificationTracker.setAnalyticsLabel(intent, SourceType.one_signal.name());
        } else {

            String type = intent.getStringExtra("type");
            if(!StringUtils.isNullOrEmpty(type)){

                NotificationTracker.setAnalyticsLabel(intent, type);
            }
        }

        // Sets the app state for analytics: visible and in the foreground gives foreground; not in
        // the foreground and not created gives closed; not in the foreground but created gives
        // background. The remaining case, in the foreground but not visible, records an empty
        // appState and tracks no received event.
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

        Log.d(TAG,"Logging: handleFcmMessage intent.getStringExtra appState   " + intent.getStringExtra("appState") );

        // When init returns false nothing is posted or tracked as shown, and notifId and the title
        // list stay as they were.
        if (mBuilder.init(intent)) {
            Log.d(TAG,"Logging: handleFcmMessage init ");
            NotificationTracker.trackNotification(context, EventCategory.NOTIFICATIONS,
                    EventAction.notification_show,intent);

            if (notifId > 0) {
                //cancel prior notification
                mNotificationManager.cancel(notifId);
            }
            // Overwritten only after the old id is cancelled, so the next message can cancel the
            // notification posted here.
            notifId = mBuilder.getNotificationId();
            Log.d(TAG,"Logging: handleFcmMessage notifId " + notifId);

            // Titles pile up across messages until the shown notification is dismissed or opened
            // (detected on API 23 and above).
            notificationTitles.add(mBuilder.getNotificationTitle());
            Log.d(TAG,"Logging: handleFcmMessage notificationTitles.size() " + notificationTitles.size());

            Log.d(TAG,"Logging: handleFcmMessage notificationTitles.size() " + notificationTitles.size());

            // Greater than M means API 24 and up. With exactly one stored title and type MESSAGE,
            // the builder's title becomes the content title; a second message while the first is
            // still shown gives size 2 and skips this step.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                Bundle bundle = intent.getExtras();
                if(bundle != null){
                    String type = bundle.getString("type");
                    Log.d(TAG,"Logging: handleFcmMessage type " + type);
                    if(notificationTitles.size() == 1 && !StringUtils.isNullOrEmpty(type) && type.equals("MESSAGE")) {

                        if(!StringUtils.isNullOrEmpty(mBuilder.getNotificationTitle())){
                            Log.d(TAG,"Logging: handleFcmMessage setContentTitle " + mBuilder.getNotificationTitle());
                            mBuilder.setContentTitle(mBuilder.getNotificationTitle());
                        }
                    }
                }
            }



            Log.d(TAG,"Logging: handleFcmMessage SourceTypestr " + intent.getStringExtra("SourceTypestr"));

            // Posts under the id now held in notifId, so the next call can cancel it.
            mNotificationManager.notify(mBuilder.getNotificationId(), mBuilder.build());
        }
    }

    /**
     * Active notifications can only be listed from API 23, so below that the id is assumed shown;
     * otherwise the status bar is scanned for a matching id.
     */
    private static boolean isNotificationActive(NotificationManager manager, int id) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (StatusBarNotification sbn : manager.getActiveNotifications()) {
            if (sbn.getId() == id) {
                return true;
            }
        }
        return false;
    }

}
