/*
 * Base fragment that gives subclasses the hosting activity's support action bar, its view, font
 * setup and analytics events. Every trackEvent overload ends in the four-argument version, which
 * sends the event to a Google Analytics tracker and then to the application's Firebase method. The
 * tracker is fetched from the application on first use and cached. The host must be an
 * AppCompatActivity and the application an SbApplication, or the casts fail.
 */
package com.calnorel.ui.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.calnorel.SbApplication;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;
import com.calnorel.ui.activity.SbActivityHelper;
import com.calnorel.util.FontUtils;

import java.util.Locale;
import java.util.Map;

/**
 * Abstract SB fragment.
 */
public abstract class AbstractSbFragment extends Fragment {
    protected SbActivityHelper  activityHelper = SbActivityHelper.getInstance();
    private Tracker tracker = null;

    /**
     * Throws ClassCastException if the host activity is not an AppCompatActivity. Throws
     * NullPointerException if the fragment is detached and getActivity() returns null.
     */
    protected ActionBar getActionBar() {
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    protected FragmentActivity getSupportActivity() {
        return getActivity();
    }

    /**
     * Returns getView() directly, so this is null before the view is created or after it is
     * destroyed.
     */
    public View requireView() {
        return getView();
    }

    /**
     * The shorter overloads fill in an empty label and a value of 0.
     */
    protected void trackEvent(final EventCategory eventCategory, final EventAction eventAction) {
        trackEvent(eventCategory, eventAction, "", 0);
    }

    protected void trackEvent(final EventCategory eventCategory, final EventAction eventAction, final String eventLabel) {
        trackEvent(eventCategory, eventAction, eventLabel, 0);
    }

    protected void trackEvent(final EventCategory eventCategory, final EventAction eventAction, final long eventValue) {
        trackEvent(eventCategory, eventAction, "", eventValue);
    }

    /**
     * Enum names are lowercased with Locale.ENGLISH, so BACK_BUTTON always becomes "back_button"
     * whatever the device locale is.
     */
    protected void trackEvent(final EventCategory eventCategory, final EventAction eventAction, final String eventLabel, final long eventValue) {
        // Track Google Analytics Event
        Map<String, String> event = MapBuilder.createEvent(eventCategory.name().toLowerCase(Locale.ENGLISH), eventAction.name().toLowerCase(Locale.ENGLISH),
                eventLabel, eventValue).build();
        getTracker().send(event);

        // Track Firebase Analytics Event
        ((com.calnorel.SbApplication)com.calnorel.SbApplication.getAppContext()).sendFirebaseAnalyticsEvent(eventCategory, eventAction, eventLabel, eventValue);
    }

    /**
     * The first call needs an attached fragment, because it reads the application context through
     * getActivity(); later calls reuse the cached tracker.
     */
    private Tracker getTracker() {
        if(tracker == null) {
            tracker = ((com.calnorel.SbApplication)getActivity().getApplicationContext()).getGaTracker();
        }
        return tracker;
    }

    /**
     * Sets the Type Face (Font) to the TextView
     * @param textViewId
     * @param fontStringId
     */
    public void setTypeface(int textViewId, int fontStringId) {
        // If the view is not created yet, getView() passes null to FontUtils.
        FontUtils.setTypeface(getView(), textViewId, fontStringId);
    }

}
