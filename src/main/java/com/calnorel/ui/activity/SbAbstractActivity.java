package com.calnorel.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.adjust.sdk.Adjust;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.quantcast.measurement.service.QuantcastClient;
import com.calnorel.SbApplication;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;
import com.calnorel.util.FontUtils;
import com.calnorel.util.Log;

import java.util.Locale;
import java.util.Map;

/**
 * Base activity that wires up analytics and measurement tracking.
 */
public abstract class SbAbstractActivity extends AppCompatActivity implements ISbTrackingActivity {

    private static final String TAG = SbAbstractActivity.class.getSimpleName();

    private Tracker tracker = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] labels = new String[0];
        // Starts the Quantcast session with an empty label array. Each onPause stops it and
        // onResume starts it again.
        QuantcastClient.activityStart(this, "YOUR_QUANTCAST_API_KEY", null, labels);
    }

    /**
     * Called when this activity is being started and prior to executing its onResume()
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Google Analytics activity tracking is paired across onStart and onStop. Quantcast and
        // Adjust are paired across onPause and onResume instead.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        QuantcastClient.activityStop();
        Adjust.onPause();
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "onResume: " + this.getClass().getSimpleName());

        super.onResume();
        QuantcastClient.activityStart(this);

        Adjust.onResume();

    }

    /**
     * Tracking Google Analytic page view
     *
     * @param pageName screen for logging
     */
    @Override
    public void trackPageView(String pageName) {
        // The screen name stays set on the shared tracker, so later hits from it carry the same
        // screen until it is set again.
        getTracker().set("&cd", pageName);
        Map<String, String> map = MapBuilder.createAppView().build();
        getTracker().send(map);
    }

    /**
     * Tracking Google Analytic event
     *
     * @param eventCategory EventCategories for analytic tagging
     * @param eventAction   EventActions for analytic tagging
     */
    @Override
    public void trackEvent(EventCategory eventCategory, EventAction eventAction) {
        // The shorter overloads default the label to "" and the value to 0. All of them route to
        // the four-argument version.
        trackEvent(eventCategory, eventAction, "", 0);
    }

    /**
     * Tracking Google Analytic event
     *
     * @param eventCategory EventCategories for analytic tagging
     * @param eventAction   EventActions for analytic tagging
     * @param eventValue    custom integer value to log against for the event
     */
    @Override
    public void trackEvent(EventCategory eventCategory, EventAction eventAction, long eventValue) {
        trackEvent(eventCategory, eventAction, "", eventValue);
    }

    /**
     * Tracking Google Analytic event
     *
     * @param eventCategory EventCategories for analytic tagging
     * @param eventAction   EventActions for analytic tagging
     * @param eventLabel    descriptive value for the event
     */
    @Override
    public void trackEvent(EventCategory eventCategory, EventAction eventAction, String eventLabel) {
        trackEvent(eventCategory, eventAction, eventLabel, 0);
    }

    /**
     * Tracking Google Analytic event
     *
     * @param eventCategory EventCategories for analytic tagging
     * @param eventAction   EventActions for analytic tagging
     * @param eventLabel    descriptive value for the event
     * @param eventValue    custom integer value to log against for the event
     */
    @Override
    public void trackEvent(EventCategory eventCategory, EventAction eventAction, String
            eventLabel, long eventValue) {
        // Locale.ENGLISH keeps the lowercase names independent of the device locale. For example,
        // a constant named ABC_DEF is sent as "abc_def".
        Map<String, String> map = MapBuilder.createEvent(eventCategory.name().toLowerCase(Locale
                .ENGLISH), eventAction.name().toLowerCase(Locale.ENGLISH), eventLabel, eventValue)
                .build();
        getTracker().send(map);
        // Firebase analytics
        SbApplication app = (SbApplication) SbApplication.getAppContext();
        // The same event also goes to Firebase through the application. The cast throws if
        // getAppContext() is not an SbApplication.
        app.sendFirebaseAnalyticsEvent(eventCategory, eventAction, eventLabel, eventValue);

    }

    /**
     * Fetched from the application on first use and cached for the life of this activity.
     */
    private Tracker getTracker() {
        if (tracker == null) {
            tracker = ((SbApplication) getApplicationContext()).getGaTracker();
        }

        return tracker;
    }

    /**
     * Sets the font for the TextView whose id is specified in viewId.
     *
     * @param viewId      View's id, id can be part of layout, Activity or subview.
     * @param fontKeyName String resource id naming the font.
     */
    public void setTypeface(int viewId, int fontKeyName) {
        FontUtils.setTypeface(this, viewId, fontKeyName);
    }
}
