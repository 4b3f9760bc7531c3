/*
 * Sends notification events to a Google Analytics tracker and keeps each intent's event label as
 * an extra. Callers set a label with setAnalyticsLabel, and trackNotification reads it back; an
 * intent with no label sends an empty label. The tracker is fetched once from the application and
 * cached in a static field.
 */
package com.calnorel.gcm;

import android.content.Context;
import android.content.Intent;

import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.calnorel.SbApplication;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;

import java.util.Locale;
import java.util.Map;

public class NotificationTracker {

    private static final String EXTRA_ANALYTICS_LABEL = "EXTRA_ANALYTICS_LABEL";

    private static Tracker tracker;


    public static void trackNotification(Context context, EventCategory category, EventAction action, Intent intent){
        if (context != null && intent != null) {

            Map<String, String> event = MapBuilder.createEvent(category.name().toLowerCase(Locale.ENGLISH),
                    action.name().toLowerCase(Locale.ENGLISH), getAnalyticsLabel(intent), 0L).build();

            Tracker tracker = getTracker(context);

            // The screen name is cleared for this send and restored afterwards, so the event
            // carries no screen while later hits keep it.
            String screen = tracker.get("&cd");


            tracker.set("&cd", null);


            tracker.send(event);

            tracker.set("&cd", screen);
        }
    }



    /**
     * Joins the non-null parts with dots, turns spaces into underscores and lowercases the result;
     * for example ("Top News", null, "MESSAGE") gives top_news.message, and all-null input gives
     * an empty string.
     */
    public static String buildLabel(String ... strings){
        boolean first = true;
        StringBuilder sb = new StringBuilder();
        for(String s : strings){
            if(s != null){
                if(first == true){
                    first = false;
                }else{
                    sb.append('.');
                }
                sb.append(s);
            }
        }

        return sb.toString().replace(' ', '_').toLowerCase();
    }






    public static String getAnalyticsLabel(Intent intent){
        String label = intent.getStringExtra(EXTRA_ANALYTICS_LABEL);
        if (label == null) label = "";
        return label;
    }

    public static void setAnalyticsLabel(Intent intent, String ... vals){
        intent.putExtra(EXTRA_ANALYTICS_LABEL, buildLabel(vals));
    }




    private static Tracker getTracker(Context context) {
        if (tracker == null) {
            // The application context must be an SbApplication; once cached, the tracker is reused
            // on every later call, whatever context is passed.
            tracker = ((SbApplication) context.getApplicationContext()).getGaTracker();
        }
        return tracker;
    }

    public static boolean hasAnalyticsLabel(Intent intent){
        return intent.getStringExtra(EXTRA_ANALYTICS_LABEL) != null;
    }

}
