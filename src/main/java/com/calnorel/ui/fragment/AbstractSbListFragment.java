package com.calnorel.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.calnorel.R;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;
import com.calnorel.ui.activity.SbActivityHelper;
import com.calnorel.ui.widget.swiperefresh.SbSwipeRefreshLayout;

import java.util.Locale;
import java.util.Map;

/**
 * Abstract SB list fragment, the list counterpart of AbstractSbFragment.
 *
 * The default content view puts the list in a swipe-refresh layout (swipeRefreshLayout) inside
 * listContainer, next to progressContainer. The empty view (android.R.id.empty) is a swipe-refresh
 * layout too, holding the internalEmpty text, so pull-to-refresh also works on an empty list. A
 * subclass implementing SbSwipeRefreshLayout.OnRefreshListener gets the pulls; otherwise pulling is
 * disabled. A subclass with its own layout must give it progressContainer and listContainer for
 * setListShown to work.
 */
public abstract class AbstractSbListFragment extends ListFragment {
    protected SbActivityHelper activityHelper = SbActivityHelper.getInstance();
    private Tracker tracker = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        FrameLayout root = new FrameLayout(context);

        LinearLayout progressContainer = new LinearLayout(context);
        progressContainer.setId(R.id.progressContainer);
        progressContainer.setOrientation(LinearLayout.VERTICAL);
        progressContainer.setGravity(Gravity.CENTER);
        progressContainer.setVisibility(View.GONE);
        progressContainer.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleLarge),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(progressContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        FrameLayout listContainer = new FrameLayout(context);
        listContainer.setId(R.id.listContainer);

        SbSwipeRefreshLayout listSwipeRefreshLayout = new SbSwipeRefreshLayout(context);
        listSwipeRefreshLayout.setId(R.id.swipeRefreshLayout);
        ListView listView = new ListView(context);
        listView.setId(android.R.id.list);
        listView.setDrawSelectorOnTop(false);
        listSwipeRefreshLayout.addView(listView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        listContainer.addView(listSwipeRefreshLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Added after the list so that, while shown, it lies on top and gets the touches.
        SbSwipeRefreshLayout emptySwipeRefreshLayout = new SbSwipeRefreshLayout(context);
        emptySwipeRefreshLayout.setId(android.R.id.empty);
        TextView emptyText = new TextView(context);
        emptyText.setId(R.id.internalEmpty);
        emptyText.setGravity(Gravity.CENTER);
        emptySwipeRefreshLayout.addView(emptyText, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        listContainer.addView(emptySwipeRefreshLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        root.addView(listContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        wireSwipeRefreshLayout(view.findViewById(R.id.swipeRefreshLayout));
        wireSwipeRefreshLayout(view.findViewById(android.R.id.empty));
    }

    private void wireSwipeRefreshLayout(View view) {
        if (view instanceof SbSwipeRefreshLayout) {
            if (this instanceof SbSwipeRefreshLayout.OnRefreshListener) {
                ((SbSwipeRefreshLayout) view).setOnRefreshListener((SbSwipeRefreshLayout.OnRefreshListener) this);
            } else {
                view.setEnabled(false);
            }
        }
    }

    /**
     * Shows or hides the pull-to-refresh spinner of the list and of the empty view.
     *
     * @return false if there is no swipe-refresh layout (no view yet, or a layout without one), so
     *         the caller can show progress another way
     */
    protected boolean setRefreshing(boolean refreshing) {
        View root = getView();
        View listSwipeRefreshLayout = (root == null) ? null : root.findViewById(R.id.swipeRefreshLayout);
        if (!(listSwipeRefreshLayout instanceof SbSwipeRefreshLayout)) {
            return false;
        }
        ((SbSwipeRefreshLayout) listSwipeRefreshLayout).setRefreshing(refreshing);
        View emptyView = root.findViewById(android.R.id.empty);
        if (emptyView instanceof SbSwipeRefreshLayout) {
            ((SbSwipeRefreshLayout) emptyView).setRefreshing(refreshing);
        }
        return true;
    }

    /**
     * Sets the text of the default empty view.
     */
    @Override
    public void setEmptyText(CharSequence text) {
        ((TextView) getView().findViewById(R.id.internalEmpty)).setText(text);
    }

    @Override
    public void setListShown(boolean shown) {
        setListShown(shown, true);
    }

    @Override
    public void setListShownNoAnimation(boolean shown) {
        setListShown(shown, false);
    }

    /**
     * Switches between progressContainer and listContainer, fading when animate is set.
     */
    private void setListShown(boolean shown, boolean animate) {
        View root = getView();
        if (root == null) {
            throw new IllegalStateException("Content view not yet created");
        }
        View progressContainer = root.findViewById(R.id.progressContainer);
        View listContainer = root.findViewById(R.id.listContainer);
        if (progressContainer == null || listContainer == null) {
            throw new IllegalStateException("Can't be used with a custom content view");
        }
        // Nothing to do when already in that state; this also avoids restarting the fades.
        if ((listContainer.getVisibility() == View.VISIBLE) == shown
                && (progressContainer.getVisibility() == View.VISIBLE) != shown) {
            return;
        }
        if (animate) {
            progressContainer.startAnimation(AnimationUtils.loadAnimation(
                    getActivity(), shown ? android.R.anim.fade_out : android.R.anim.fade_in));
            listContainer.startAnimation(AnimationUtils.loadAnimation(
                    getActivity(), shown ? android.R.anim.fade_in : android.R.anim.fade_out));
        } else {
            progressContainer.clearAnimation();
            listContainer.clearAnimation();
        }
        progressContainer.setVisibility(shown ? View.GONE : View.VISIBLE);
        listContainer.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    /**
     * Casts the host to AppCompatActivity, so this fragment must be hosted by one. It returns null
     * while detached or when the host has no support action bar.
     */
    protected ActionBar getActionBar() {
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    /**
     * Shorter forms default the label to "" and the value to 0.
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
     * Every event goes to both Google Analytics and Firebase, with names lower-cased in
     * Locale.ENGLISH.
     */
    protected void trackEvent(final EventCategory eventCategory, final EventAction eventAction, final String eventLabel, final long eventValue) {
        Map<String, String> event = MapBuilder.createEvent(eventCategory.name().toLowerCase(Locale.ENGLISH), eventAction.name().toLowerCase(Locale.ENGLISH),
                eventLabel, eventValue).build();
        getTracker().send(event);

        ((com.calnorel.SbApplication) com.calnorel.SbApplication.getAppContext()).sendFirebaseAnalyticsEvent(eventCategory, eventAction, eventLabel, eventValue);
    }

    /**
     * Cached after the first call, which needs the fragment attached.
     */
    private Tracker getTracker() {
        if (tracker == null) {
            tracker = ((com.calnorel.SbApplication) getActivity().getApplicationContext()).getGaTracker();
        }
        return tracker;
    }
}
