/*
 * Keeps offline event times as a comma-separated list of epoch-millisecond values in the
 * "OFFLINE_TRACK_EVENTS" preference. addOfflineTrackEvent appends to it, getOfflineTrackEvents
 * turns each entry into the milliseconds elapsed since that event, and clearOfflineTrackEvents
 * empties it. The notify methods each start a new thread that sends one billing event to
 * BillingTracking using the stored token. On those threads, failures are logged rather than thrown
 * to the caller.
 */
package com.calnorel.util;

import android.content.SharedPreferences;

import com.calnorel.SbApplication;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.BillingTracking;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class OfflineEventTrackerUtils {

    private static String TAG = OfflineEventTrackerUtils.class.getSimpleName();

    /**
     * These shared preferences get wiped out on logout!
     * @param trackEvent a date representing the moment an event occurred
     */
    public static void addOfflineTrackEvent(Date trackEvent) {
        // Mode 0 is MODE_PRIVATE; this is the same file that logout clears.
        SharedPreferences prefs = SbApplication.getAppContext().getSharedPreferences("sb_preferences", 0);

        SharedPreferences.Editor editor = prefs.edit();

        String trackEventsStr = prefs.getString("OFFLINE_TRACK_EVENTS", "");

        ArrayList<String> tempTrackList;
        if (StringUtils.isNullOrEmpty(trackEventsStr))
        {
            tempTrackList = new ArrayList<String>();
        }
        else
        {
            tempTrackList = new ArrayList<String>();
            // Splitting "1000,2000" yields the entries "1000" and "2000"; the empty case is
            // handled above so no blank entry is created.
            Collections.addAll(tempTrackList, trackEventsStr.split(","));
        }

        Long trackTimeMils;
        trackTimeMils = trackEvent.getTime();
        String trackTimeMilsStr = String.valueOf(trackTimeMils);

        // With "1000,2000" stored and an event at 3000, the list becomes 1000, 2000, 3000 and is
        // saved as "1000,2000,3000".
        tempTrackList.add(trackTimeMilsStr);

        StringBuilder sbTracks = null;

        // The list holds at least the new entry, so the builder is always created and the joined
        // value always written.
        for (String s : tempTrackList) {
            if (sbTracks == null)
            {
                sbTracks = new StringBuilder(s);
            }
            else
            {
                sbTracks.append(",").append(s);
            }
        }

        if (sbTracks != null) {
            editor.putString("OFFLINE_TRACK_EVENTS", sbTracks.toString());
        }

        editor.apply();
    }

    /**
     * Returns null when nothing is stored; otherwise it returns a comma-separated list of elapsed
     * milliseconds in stored order.
     */
    public static String getOfflineTrackEvents() {
        String result = null;
        SharedPreferences prefs = SbApplication.getAppContext().getSharedPreferences("sb_preferences", 0);

        String trackEventsStr = prefs.getString("OFFLINE_TRACK_EVENTS", "");
        ArrayList<String> tempTrackList;
        if (StringUtils.isNullOrEmpty(trackEventsStr))
        {
            tempTrackList = new ArrayList<String>();
        }
        else
        {
            tempTrackList = new ArrayList<String>();
            Collections.addAll(tempTrackList, trackEventsStr.split(","));
        }

        StringBuilder sbTracks = null;

        // each event is reported as the time elapsed since it occurred
        for (String s : tempTrackList) {
            // A non-numeric entry throws NumberFormatException out of this method.
            Long trackMills = Long.parseLong(s);
            // The Date is only a carrier: with now at 1060000 and a stored 1000000, getTime yields
            // 60000.
            Date trackDate = new Date(System.currentTimeMillis() - trackMills);

            if (sbTracks == null)
            {
                sbTracks = new StringBuilder(String.valueOf(trackDate.getTime()));
            }
            else
            {
                sbTracks.append(",").append(String.valueOf(trackDate.getTime()));
            }
        }

        if (sbTracks != null) {
            result = sbTracks.toString();
        }
        return result;
    }

    public static void clearOfflineTrackEvents() {
        SharedPreferences prefs = SbApplication.getAppContext().getSharedPreferences("sb_preferences", 0);

        SharedPreferences.Editor editor = prefs.edit();

        // Writing "" rather than removing the key reads back the same as absent, since both
        // readers treat an empty value as an empty list.
        editor.putString("OFFLINE_TRACK_EVENTS", "");

        editor.apply();
    }

    public static void notifyBillingSetReminder() {
        try {
            // The token is read when the thread runs, not when this method is called. Only
            // SbException is caught inside run; the outer catch covers failure to create or start
            // the thread.
            Runnable runnable = new Runnable() {
                public void run() {
                    try {
                        BillingTracking.notifyBillingSetReminder(PreferenceUtils.getToken());
                    } catch (SbException se) {
                        Log.e(TAG, "unable to track notifyBillingSetReminder", se);
                    }
                }
            };
            new Thread(runnable).start();
        } catch (Exception e) {
            Log.e(TAG, "unable to track notifyBillingSetReminder", e);
        }
    }
    /**
     * Same thread-per-call pattern as notifyBillingSetReminder, reporting the double-sided media
     * event.
     */
    public static void notifyDoubleSidedMedia() {
        try {
            Runnable runnable = new Runnable() {
                public void run() {
                    try {
                        BillingTracking.notifyBillingDoubleSidedMedia(PreferenceUtils.getToken());
                    } catch (SbException se) {
                        Log.e(TAG, "unable to track notifyDoubleSidedMedia", se);
                    }
                }
            };
            new Thread(runnable).start();
        } catch (Exception e) {
            Log.e(TAG, "unable to track notifyDoubleSidedMedia", e);
        }
    }
    /**
     * Same pattern, reporting the enhanced formatting event.
     */
    public static void notifyEnhancedFormatting() {
        try {
            Runnable runnable = new Runnable() {
                public void run() {
                    try {
                        BillingTracking.notifyBillingEnhancedFormatting(PreferenceUtils.getToken());
                    } catch (SbException se) {
                        Log.e(TAG, "unable to track notifyEnhancedFormatting", se);
                    }
                }
            };
            new Thread(runnable).start();
        } catch (Exception e) {
            Log.e(TAG, "unable to track notifyEnhancedFormatting", e);
        }
    }
    /**
     * Same pattern, reporting the account page event.
     */
    public static void notifyBillingAccountPage() {
        try {
            Runnable runnable = new Runnable() {
                public void run() {
                    try {
                        BillingTracking.notifyBillingAccountPage(PreferenceUtils.getToken());
                    } catch (SbException se) {
                        Log.e(TAG, "unable to track notifyBillingAccountPage", se);
                    }
                }
            };
            new Thread(runnable).start();
        } catch (Exception e) {
            Log.e(TAG, "unable to track notifyBillingAccountPage", e);
        }
    }
    /**
     * Same pattern, reporting the download materials event.
     */
    public static void notifyBillingDownloadMaterials() {
        try {
            Runnable runnable = new Runnable() {
                public void run() {
                    try {
                        BillingTracking.notifyBillingDownloadMaterials(PreferenceUtils.getToken());
                    } catch (SbException se) {
                        Log.e(TAG, "unable to track notifyBillingDownloadMaterials", se);
                    }
                }
            };
            new Thread(runnable).start();
        } catch (Exception e) {
            Log.e(TAG, "unable to track notifyBillingDownloadMaterials", e);
        }
    }
    /**
     * Same pattern, reporting the hide card filters event.
     */
    public static void notifyBillingHideCardFilters() {
        try {
            Runnable runnable = new Runnable() {
                public void run() {
                    try {
                        BillingTracking.notifyBillingHideCardFilters(PreferenceUtils.getToken());
                    } catch (SbException se) {
                        Log.e(TAG, "unable to track notifyBillingHideCardFilters", se);
                    }
                }
            };
            new Thread(runnable).start();
        } catch (Exception e) {
            Log.e(TAG, "unable to track notifyBillingHideCardFilters", e);
        }
    }
    /**
     * Same pattern, reporting the sliding menu event.
     */
    public static void notifyBillingSlidingMenu() {
        try {
            Runnable runnable = new Runnable() {
                public void run() {
                    try {
                        BillingTracking.notifyBillingSlidingMenu(PreferenceUtils.getToken());
                    } catch (SbException se) {
                        Log.e(TAG, "unable to track notifyBillingSlidingMenu", se);
                    }
                }
            };
            new Thread(runnable).start();
        } catch (Exception e) {
            Log.e(TAG, "unable to track notifyBillingSlidingMenu", e);
        }
    }
}
