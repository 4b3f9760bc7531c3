// Stand-in for Google Analytics v3 (not served by any registry): the install-referrer receiver.
// The real one hands the referrer to the Analytics service for a remote campaign hit, so this one
// does nothing.
package com.google.analytics.tracking.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CampaignTrackingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
