package com.calnorel.ui.profile;

import android.content.Context;
import android.util.AttributeSet;

/**
 * "Manage subscription" row. Its summary holds the link text and a click opens the store page.
 */
public class SbSubscriptionsLinkPreference extends SbPreference {

    public SbSubscriptionsLinkPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
