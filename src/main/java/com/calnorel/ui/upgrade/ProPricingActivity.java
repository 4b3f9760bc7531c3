/*
 * Hosts a ProPricingFragment and turns its purchase callbacks into activity results for whoever
 * launched this screen. onCreateFragment passes the launching intent's SOURCE_TYPE extra to the
 * fragment. Each purchase callback sets its own result code, returns the launching intent as data
 * and finishes, while onFree returns RESULT_CANCELED. Results for request code 10003 are forwarded
 * to the fragment held in mProPricingFragment, which either onCreateFragment or onLinkFragment
 * sets.
 */
package com.calnorel.ui.upgrade;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.calnorel.keyconstant.EventCategory;
import com.calnorel.ui.fragment.AbstractSbFragmentContainerActivity;

import io.intercom.android.sdk.Intercom;

/**
 * An activity that provides Pro-options and the ability to buy any of those.
 */
public class ProPricingActivity extends AbstractSbFragmentContainerActivity implements ProPricingFragment.Callbacks {
    /**
     * Result codes, one per plan; 3 to 6 sit above RESULT_OK (-1), RESULT_CANCELED (0) and
     * RESULT_FIRST_USER (1), so callers can tell plans apart.
     */
    public static final int RESULT_YEAR_PURCHASED = 3;
    public static final int RESULT_QUARTER_PURCHASED = 4;
    public static final int RESULT_MONTH_PURCHASED = 5;
    public static final int RESULT_SEMESTER_PURCHASED = 6;

    private static final String TAG = ProPricingActivity.class.getSimpleName();

    private ProPricingFragment mProPricingFragment;

    /**
     * Create the fragment that gets displayed.
     */
    @Override
    protected Fragment onCreateFragment() {
        // Falls back to an empty string when there is no intent or no extras, and getString's
        // default covers a missing key, so the fragment never gets null.
        String source = "";
        if (getIntent() != null && getIntent().getExtras() != null) {
            source = getIntent().getExtras().getString("SOURCE_TYPE", "");
        }
        // Kept so onActivityResult can forward billing results to this same instance.
        mProPricingFragment = ProPricingFragment.newInstance(source);
        return mProPricingFragment;
    }

    @Override
    protected EventCategory getAnalyticsEventCategory() {
        return EventCategory.GENERAL;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides Intercom in-app messages each time this screen resumes; nothing in this class
        // makes them visible again.
        Intercom.client().setInAppMessageVisibility(Intercom.Visibility.GONE);
    }

    @Override
    public void onFree() {
        // Declining is reported as RESULT_CANCELED, with the launching intent returned as data so
        // the caller gets its own extras back.
        setResult(RESULT_CANCELED, getIntent());
        finish();
    }

    @Override
    public void onYearPurchase() {
        setResult(RESULT_YEAR_PURCHASED, getIntent());
        finish();
    }

    @Override
    public void onSemesterPurchase() {
        setResult(RESULT_SEMESTER_PURCHASED, getIntent());
        finish();
    }

    @Override
    public void onQuarterPurchase() {
        setResult(RESULT_QUARTER_PURCHASED, getIntent());
        finish();
    }

    @Override
    public void onMonthPurchase() {
        Log.d(TAG, "Logging:onMonthPurchase ");
        setResult(RESULT_MONTH_PURCHASED, getIntent());
        finish();
    }

    @Override
    public void onLinkFragment(ProPricingFragment fragment) {
        // Only the first reference is kept; a later call does not replace an existing one.
        if (mProPricingFragment == null) {
            mProPricingFragment = fragment;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + ", " + resultCode + ", " + data + ")");
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10003 reaches the fragment; other codes go only to super.
        if (requestCode == 10003) {
            if (mProPricingFragment != null) {
                mProPricingFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
