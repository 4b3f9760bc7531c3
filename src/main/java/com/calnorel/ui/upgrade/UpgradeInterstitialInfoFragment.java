/*
 * Shows an auto-advancing carousel of six benefit slides with dot indicators, plus a close button
 * and an upgrade button. From onResume until onPause, a main-thread Handler reposts mRunnable
 * every INTERVAL milliseconds, and the carousel wraps from the last slide back to the first.
 * Touching the pager stops the loop and lifting the finger restarts it. Each page change
 * highlights the matching dot and logs an analytics event, and the upgrade button logs the current
 * slide and asks UpgradeInterstitialActivity to show its pricing page.
 */
package com.calnorel.ui.upgrade;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.calnorel.R;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;
import com.calnorel.ui.fragment.AbstractSbFragment;

public class UpgradeInterstitialInfoFragment extends AbstractSbFragment {
    /**
     * Slide count; the adapter cases, the six assigned dots and the runnable's wrap at FRAG_COUNT
     * - 1 all rely on it being 6.
     */
    private static final int FRAG_COUNT = 6;
    /**
     * Delay in milliseconds before each automatic advance, and before the loop restarts after a
     * touch.
     */
    private static final int INTERVAL = 3000; // 3 sec

    private View mDot1;
    private View mDot2;
    private View mDot3;
    private View mDot4;
    private View mDot5;
    private View mDot6;
    private View mDot7;
    private ViewPager mViewPager;

    private Handler mHandler;
    /**
     * Each run logs the slide shown as a 1-based number, advances one slide and reposts itself, so
     * a single post keeps the loop going until removeCallbacks. For example, index 2 logs "3" and
     * moves to 3, while index 5 wraps to 0.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            trackEvent(EventCategory.TRIGGERED_BILLING_POPUP, EventAction.viewed_benefit, String.valueOf(mViewPager.getCurrentItem() + 1));
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() == (FRAG_COUNT - 1) ? 0 : mViewPager.getCurrentItem() + 1);
            mHandler.postDelayed(this, INTERVAL);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_upgrade_interstitial_info, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created here, before onResume first posts to it; the touch listener and the runnable
        // also use it.
        mHandler = new Handler(Looper.getMainLooper());

        ImageButton close = (ImageButton) view.findViewById(R.id.interstitial_info_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trackEvent(EventCategory.TRIGGERED_BILLING_POPUP, EventAction.clicked_close);
                // Closes the whole hosting activity, not just this page.
                getActivity().finish();
            }
        });
        mDot1 = view.findViewById(R.id.interstitial_dot_1);
        mDot2 = view.findViewById(R.id.interstitial_dot_2);
        mDot3 = view.findViewById(R.id.interstitial_dot_3);
        mDot4 = view.findViewById(R.id.interstitial_dot_4);
        mDot5 = view.findViewById(R.id.interstitial_dot_5);
        mDot6 = view.findViewById(R.id.interstitial_dot_6);

        mViewPager = (ViewPager) view.findViewById(R.id.interstitial_info_pager);
        // Uses the fragment manager that holds this fragment rather than a child manager, and
        // builds a new slide instance each time getItem is called.
        PagerAdapter adapter = new FragmentStatePagerAdapter(getFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Fragment fragment;
                switch (position) {
                case 0:
                    fragment = new UpgradeInterstitialFirst();
                    break;
                case 1:
                    fragment = new UpgradeInterstitialSecond();
                    break;
                case 2:
                    fragment = new UpgradeInterstitialThird();
                    break;
                case 3:
                    fragment = new UpgradeInterstitialFourth();
                    break;
                case 4:
                    fragment = new UpgradeInterstitialFifth();
                    break;
                case 5:
                    fragment = new UpgradeInterstitialSixth();
                    break;
                // getCount is FRAG_COUNT, so this branch is not reached; it falls back to the
                // first slide.
                default:
                    fragment = new UpgradeInterstitialFirst();
                    break;
                }
                return fragment;
            }

            @Override
            public int getCount() {
                return FRAG_COUNT;
            }
        };
        mViewPager.setAdapter(adapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                highlightDot(position);
                trackEvent(EventCategory.TRIGGERED_BILLING_POPUP, EventAction.clicked_benefit,
                        String.valueOf(mViewPager.getCurrentItem() + 1));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // pause the auto pager
                mHandler.removeCallbacks(mRunnable);
                switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_UP:
                    // resume the auto pager
                    trackEvent(EventCategory.TRIGGERED_BILLING_POPUP, EventAction.clicked_benefit,
                            String.valueOf(mViewPager.getCurrentItem() + 1));
                    mHandler.postDelayed(mRunnable, INTERVAL);
                    break;
                }
                // Returning false leaves the event unconsumed so the pager still handles swipes.
                return false;
            }
        });

        Button upgrade = (Button) view.findViewById(R.id.interstitial_info_button);
        upgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Maps indices 0 to 5 to the labels "1" to "6"; any other index logs nothing.
                switch (mViewPager.getCurrentItem()) {
                case 0:
                    trackEvent(EventCategory.TRIGGERED_BILLING_POPUP, EventAction.clicked_upgrade_button, "1");
                    break;
                case 1:
                    trackEvent(EventCategory.TRIGGERED_BILLING_POPUP, EventAction.clicked_upgrade_button, "2");
                    break;
                case 2:
                    trackEvent(EventCategory.TRIGGERED_BILLING_POPUP, EventAction.clicked_upgrade_button, "3");
                    break;
                case 3:
                    trackEvent(EventCategory.TRIGGERED_BILLING_POPUP, EventAction.clicked_upgrade_button, "4");
                    break;
                case 4:
                    trackEvent(EventCategory.TRIGGERED_BILLING_POPUP, EventAction.clicked_upgrade_button, "5");
                    break;
                case 5:
                    trackEvent(EventCategory.TRIGGERED_BILLING_POPUP, EventAction.clicked_upgrade_button, "6");
                    break;
                }
                Activity activity = getActivity();
                // Moves to pricing only when the host is UpgradeInterstitialActivity; in any other
                // host the click only logs.
                if (activity instanceof UpgradeInterstitialActivity) {
                    ((UpgradeInterstitialActivity) getActivity()).switchPage(1);
                }
            }
        });

        Bundle args = getArguments();
        // The activity always supplies this key, defaulting to 0, so the carousel starts at the
        // requested slide.
        if (args != null && args.containsKey(UpgradeInterstitialActivity.EXTRA_PAGE_START)) {
            mViewPager.setCurrentItem(args.getInt(UpgradeInterstitialActivity.EXTRA_PAGE_START));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posting here and removing in onPause ties the loop to the resumed state, so a paused
        // fragment never advances slides.
        mHandler.postDelayed(mRunnable, INTERVAL);
    }

    @Override
    public void onPause() {
        mHandler.removeCallbacks(mRunnable);
        super.onPause();
    }

    /**
     * Resets all six dots to inactive, then activates the one at position; a position outside 0 to
     * 5 leaves all of them inactive. For example, position 2 lights the third dot.
     */
    private void highlightDot(int position) {
        mDot1.setBackgroundResource(R.drawable.interstitial_dot_inactive);
        mDot2.setBackgroundResource(R.drawable.interstitial_dot_inactive);
        mDot3.setBackgroundResource(R.drawable.interstitial_dot_inactive);
        mDot4.setBackgroundResource(R.drawable.interstitial_dot_inactive);
        mDot5.setBackgroundResource(R.drawable.interstitial_dot_inactive);
        mDot6.setBackgroundResource(R.drawable.interstitial_dot_inactive);

        switch (position) {
        case 0:
            mDot1.setBackgroundResource(R.drawable.interstitial_dot_active);
            break;
        case 1:
            mDot2.setBackgroundResource(R.drawable.interstitial_dot_active);
            break;
        case 2:
            mDot3.setBackgroundResource(R.drawable.interstitial_dot_active);
            break;
        case 3:
            mDot4.setBackgroundResource(R.drawable.interstitial_dot_active);
            break;
        case 4:
            mDot5.setBackgroundResource(R.drawable.interstitial_dot_active);
            break;
        case 5:
            mDot6.setBackgroundResource(R.drawable.interstitial_dot_active);
            break;
        }
    }
}
