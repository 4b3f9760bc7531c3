/*
 * Handles the install referrer broadcast. Each call first clears the stored referrer parameters,
 * then reads the "referrer" extra and passes it to an attribution manager unless it carries an
 * Adjust tag or equals one of several known browser placeholder values. Whatever the filtering
 * outcome, the same Intent, even a null one, is then handed in turn to the Google Analytics and
 * Adjust receivers. The attribution manager is the one given to the package-private constructor,
 * or the shared instance when none was given.
 */
package com.calnorel.referral;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.adjust.sdk.AdjustReferrerReceiver;
import com.google.analytics.tracking.android.CampaignTrackingReceiver;
import com.calnorel.analytics.SbAttributionManager;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;

/**
 * Receives the install referrer Intent.
 * <p/>
 * <p>The {@link #onReceive} method saves the referral tracking info, skipping known browser and
 * Adjust tags, and then forwards the Intent to the Google Analytics {@link CampaignTrackingReceiver}
 * and to the {@link AdjustReferrerReceiver}.
 * </p>
 */
public class ReferralTrackingReceiver extends BroadcastReceiver
{
    private static final String TAG = ReferralTrackingReceiver.class.getSimpleName();
    /**
     * Set only by the package-private constructor; the public no-argument constructor leaves it
     * null, and the shared instance is used instead.
     */
    SbAttributionManager mAttributionManager;

    public ReferralTrackingReceiver()
    {
    }

    ReferralTrackingReceiver(SbAttributionManager attributionManager)
    {
        mAttributionManager = attributionManager;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Runs before any check, so earlier saved referrer data is cleared even when this
        // broadcast has no usable referrer or is ignored below.
        PreferenceUtils.clearReferrerParams();

        if (intent != null)
        {
            String referrer = intent.getStringExtra("referrer");
            Log.i(TAG, "Logging: onReceive referrer " + referrer);

            if (referrer != null)
            {
                // The Adjust check is a substring match, but the browser checks below are exact
                // equals, so a referrer that merely contains one of those browser values is still
                // saved; the Adjust receiver still gets the Intent either way.
                if (referrer.contains("adjust_reftag="))
                {
                    Log.i(TAG, "onReceive: referrer is an Adjust tag; ignoring");
                }
                else if (referrer.equals("com.android.chrome"))
                {
                    Log.i(TAG, "onReceive: referrer is a simple chrome tag; ignoring");
                }
                else if (referrer.equals("utm_source=(not%20set)&utm_medium=(not%20set)"))
                {
                    Log.i(TAG, "onReceive: referrer is a Firefox %20 tag; ignoring");
                }
                else if (referrer.equals("utm_source=(not set)&utm_medium=(not set)"))
                {
                    Log.i(TAG, "onReceive: referrer is a Firefox tag; ignoring");
                }
                else if (referrer.equals("com.opera.browser"))
                {
                    Log.i(TAG, "onReceive: referrer is a Opera tag; ignoring");
                }
                else
                {
                    // Only a non-null referrer that passed every check above reaches the
                    // attribution manager.
                    getAttributionManager().onAttributionArrival(referrer);
                    Log.i(TAG, "Saved referrer: " + referrer);
                }
            }
            else
            {
                Log.d(TAG, "onReceive: referrer is null");
            }
        }
        else
        {
            Log.d(TAG, "onReceive: intent is null");
        }

        // Forward the Intent to the Google Analytics CampaignTrackingReceiver as well.
        try
        {
            // Reached even when the referrer was null or ignored, or the intent itself was null.
            // Each forward sits in its own try that catches any Throwable, so a failure here does
            // not stop the Adjust forward.
            new CampaignTrackingReceiver().onReceive(context, intent);
        }
        catch (Throwable t)
        {
            Log.w(TAG, "Failed to forward referral data to Google Analytics", t);
        }

        // Send responsibility onto Adjust to handle the intent
        try
        {
            new AdjustReferrerReceiver().onReceive(context, intent);
        }
        catch (Throwable t)
        {
            Log.w(TAG, "Failed to forward referral data to Adjust", t);
        }
    }

    private SbAttributionManager getAttributionManager()
    {
        // Resolved on each call rather than cached, so with a null field the shared instance is
        // fetched each time a referrer is saved.
        return mAttributionManager != null ? mAttributionManager : SbAttributionManager.getInstance();
    }
}
