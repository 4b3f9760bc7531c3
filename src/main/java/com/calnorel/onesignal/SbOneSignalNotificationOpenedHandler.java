/*
 * Handles a tap on a push notification by reading up to six fields from the notification's custom
 * JSON data. When the type and the key that type needs are both present, it posts a sticky event
 * on the default EventBus for the rest of the app to act on. There are two routes: a content
 * notification carries a document key, and a class notification carries family, group and class
 * identifiers. Any other payload is read and then dropped without an event.
 */
package com.calnorel.onesignal;

import android.util.Log;

import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;
import com.sb.data.client.message.notification.NotificationType;
import com.calnorel.events.OneSignalClassEvent;
import com.calnorel.events.OneSignalContentEvent;
import com.calnorel.util.StringUtils;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class SbOneSignalNotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {

    // This fires when a notification is opened by tapping on it.

    private static final String TAG = SbOneSignalNotificationOpenedHandler.class.getSimpleName();

    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        // The custom data object can be absent, in which case the whole body is skipped and
        // nothing is posted.
        JSONObject additionalData = result.notification.payload.additionalData;

        if(additionalData != null) {
            // Each field starts empty, so a key missing from the payload reads as empty in the
            // checks below. So does a key never reached because an exception stopped the reads
            // partway.
            String notifyType = "";
            String notifyDocKey = "";
            String notifyClassId = "";
            String notifyFamilyId = "";
            String notifyFamilyName = "";
            String notifyGroupId = "";

            try {
                if(additionalData.has("type")) {
                    notifyType = additionalData.get("type").toString();
                }

                if(additionalData.has("documentKey")) {
                    notifyDocKey = additionalData.get("documentKey").toString();
                }

                if(additionalData.has("classId")) {
                    notifyClassId = additionalData.get("classId").toString();
                }

                if(additionalData.has("familyId")) {
                    notifyFamilyId = additionalData.get("familyId").toString();
                }

                if(additionalData.has("familyName")) {
                    notifyFamilyName = additionalData.get("familyName").toString();
                }

                if(additionalData.has("groupId")) {
                    notifyGroupId = additionalData.get("groupId").toString();
                }

            } catch (JSONException e) {
                Log.e(TAG, "OneSignalNotification json error", e);
            } catch (Exception e) {
                Log.e(TAG, "OneSignalNotification error", e);
            }

            // Posted sticky so a subscriber that registers after the tap still receives the last
            // event of this type. For example, type CONTENT with documentKey set yields a content
            // event, while CONTENT without a documentKey falls through and posts nothing.
            if(!StringUtils.isNullOrEmpty(notifyType) && notifyType.equals(NotificationType.CONTENT.name()) && !StringUtils.isNullOrEmpty(notifyDocKey)) {
                EventBus.getDefault().postSticky(new OneSignalContentEvent(notifyType, notifyDocKey));

            } else if(!StringUtils.isNullOrEmpty(notifyType) && notifyType.equals("ONE_SIGNAL_CLASS") && !StringUtils.isNullOrEmpty(notifyFamilyId)) {
                EventBus.getDefault().postSticky(new OneSignalClassEvent(notifyType, notifyFamilyName, notifyGroupId, notifyClassId, notifyFamilyId));

            }
        }
    }
}
