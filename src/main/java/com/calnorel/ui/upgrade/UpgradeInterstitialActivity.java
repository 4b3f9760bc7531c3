/*
 * Shows a two-page pager that cannot be swiped, with a benefits info fragment at page 0 and a
 * pricing fragment at page 1. onCreate reads SOURCE_TYPE and an optional EXTRA_PAGE_START from the
 * launching intent and builds argument bundles for both fragments. The info fragment moves the
 * user to pricing by calling switchPage(1). onAttachFragment keeps mPricingFragment pointing at
 * the pricing instance the fragment manager attaches, and results for request code 10003 are
 * forwarded to it.
 */
package com.calnorel.ui.upgrade;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;

import com.calnorel.R;
import com.calnorel.ui.fragment.AbstractSbFragment;

public class UpgradeInterstitialActivity extends AppCompatActivity {
    private static final String TAG = UpgradeInterstitialActivity.class.getSimpleName();
    /**
     * The start value is a slide index inside the info fragment's carousel, not a page of this
     * activity's pager.
     */
    public static final String EXTRA_PAGE_START = "EXTRA_PAGE_START";

    private static final int FRAG_COUNT = 2;

    private NonSwipeViewPager mViewPager;
    private UpgradeInterstitialPricingFragment mPricingFragment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_interstitial);

        // getExtras() is null when the activity is started without extras, so the source falls
        // back to an empty string.
        String sourceString = getIntent().getExtras() != null ? getIntent().getExtras().getString("SOURCE_TYPE", "") : "";
        final UpgradeInterstitialInfoFragment infoFragment = new UpgradeInterstitialInfoFragment();
        Bundle extras = getIntent().getExtras();
        // Only the info fragment receives the requested start slide; the pricing fragment's
        // arguments always carry 0.
        if (extras != null && extras.containsKey(EXTRA_PAGE_START)) {
            infoFragment.setArguments(createArgs(sourceString, extras.getInt(EXTRA_PAGE_START)));
        } else {
            infoFragment.setArguments(createArgs(sourceString));
        }

        // On recreation, onAttachFragment may already have set this to a restored instance during
        // super.onCreate, so a new fragment is built only when none exists.
        if (mPricingFragment == null) {
            mPricingFragment = new UpgradeInterstitialPricingFragment();
            mPricingFragment.setArguments(createArgs(sourceString));
        }

        // FragmentPagerAdapter calls getItem only for positions that have no fragment yet, and
        // then returns one of the two instances built above.
        PagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                AbstractSbFragment fragment;
                switch (position) {
                case 0:
                    fragment = infoFragment;
                    break;
                case 1:
                    fragment = mPricingFragment;
                    break;
                // getCount is 2, so this branch is not reached; it falls back to the info
                // fragment.
                default:
                    fragment = infoFragment;
                    break;
                }
                return fragment;
            }

            @Override
            public int getCount() {
                return FRAG_COUNT;
            }
        };

        // The cast requires the layout's pager view to be a NonSwipeViewPager.
        mViewPager = (NonSwipeViewPager) findViewById(R.id.upgrade_interstitial_pager);
        mViewPager.setAdapter(adapter);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Points the reference at the instance that was actually attached, so forwarded results
        // reach the live pricing fragment.
        if (fragment instanceof UpgradeInterstitialPricingFragment) {
            mPricingFragment = (UpgradeInterstitialPricingFragment) fragment;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10003 is passed on, and only once a pricing fragment exists.
        if (requestCode == 10003) {
            if (mPricingFragment != null) {
                mPricingFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Requires onCreate to have run so that mViewPager is set; 1 shows pricing and 0 shows the
     * info page.
     */
    public void switchPage(int pageNum) {
        mViewPager.setCurrentItem(pageNum);
    }

    private Bundle createArgs(String sourceString) {
        return createArgs(sourceString, 0);
    }

    /**
     * Stores the source under both SOURCE_TYPE and ARG_TRACKING_STRING. For example,
     * createArgs("x") yields "x", "x" and EXTRA_PAGE_START 0.
     */
    private Bundle createArgs(String sourceString, int page) {
        Bundle args = new Bundle();
        args.putString("SOURCE_TYPE", sourceString);
        args.putString("ARG_TRACKING_STRING", sourceString);
        args.putInt(EXTRA_PAGE_START, page);
        return args;
    }
}
