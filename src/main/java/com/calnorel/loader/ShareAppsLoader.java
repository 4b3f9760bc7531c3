/*
 * Lists the activities that can handle a given intent, wraps each with its label and icon as a
 * ShareApp, and orders them with a comparator seeded from the last-used invite package and
 * activity name saved in preferences. When there is no context, no package manager or no query
 * result, it returns an empty list instead of null.
 */
package com.calnorel.loader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.calnorel.exception.SbException;
import com.calnorel.referral.ShareApp;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShareAppsLoader extends SbAsyncTaskLoader<List<ShareApp>> {
    private static final String TAG = ShareAppsLoader.class.getSimpleName();
    
    private final Intent mIntent;
    
    public ShareAppsLoader(final Context context, final Intent intent) {
        super(context);
        mIntent = intent;
    }

    @Override
    public List<ShareApp> load() throws SbException {
        Log.d(TAG, "loading share apps for intent " + mIntent);
        List<ShareApp> shareApps = null;
        if (getContext() != null) {
            final PackageManager manager = getContext().getPackageManager();
            if (manager != null) {
                // Flags 0 adds no extra match options, so the default resolution rules decide
                // which activities are returned.
                final List<ResolveInfo> info = manager.queryIntentActivities(mIntent, 0);
                if (info != null) {
                    shareApps = new ArrayList<ShareApp>(info.size());
                    for (ResolveInfo i: info) {
                        shareApps.add(new ShareApp(i, i.loadLabel(manager), 
                                i.loadIcon(manager)));
                    }
                    // The last-used package and activity from preferences drive the comparator, so
                    // the app the user invited with before is ranked by LastAppComparator's rule.
                    Collections.sort(shareApps, new ShareApp.LastAppComparator(
                            PreferenceUtils.getLastUsedInvitePackage(), 
                            PreferenceUtils.getLastUsedInviteActivityName()));
                    Log.d(TAG, "returning list of " + shareApps.size() + " apps");
                    return shareApps;
                }
            }
        }
        Log.d(TAG, "returning empty list");
        // Collections.emptyList() is immutable, so callers must not add to the list returned on
        // this path.
        shareApps = Collections.emptyList();
        return shareApps;
    }

}
