/*
 * Shows the user's recently studied content in a list and reacts to the network state. A loader
 * with id 0 produces a result; onLoadFinished copies its data into the content list that backs
 * BackpackAdapter, or swaps in an empty-state layout when the result holds no items. Network
 * changes and pull-to-refresh restart that loader, and the action bar title follows the online or
 * offline state. When isPcpVipProgramActive is set, onActivityCreated reads stored tip states,
 * shows a CreatorDialogFragment, and records the seen state both in preferences and on the server.
 * The host activity must implement Callbacks, which onAttach enforces.
 */
package com.calnorel.ui.recents;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.sb.data.client.ContentNode;
import com.sb.data.client.document.DocumentBase;
import com.calnorel.R;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;
import com.calnorel.loader.RecentsLoader;
import com.calnorel.loader.SbLoaderCallbacks;
import com.calnorel.loader.SbLoaderResult;
import com.calnorel.network.INetworkStateListener;
import com.calnorel.network.NetworkReceiver;
import com.calnorel.retrofit.ApiV2RestClient;
import com.calnorel.ui.backpack.BackpackAdapter;
import com.calnorel.ui.dialog.CreatorDialogFragment;
import com.calnorel.ui.fragment.AbstractSbListFragment;
import com.calnorel.ui.widget.swiperefresh.SbSwipeRefreshLayout;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RecentsFragment extends AbstractSbListFragment implements
    CreatorDialogFragment.CreatorDialogCallback, SbLoaderCallbacks<List<ContentNode>>, INetworkStateListener,
    SbSwipeRefreshLayout.OnRefreshListener {

  /**
   * Tag for the debug logs in onLoadFinished and putPcpVipSaw.
   */
  private static final String TAG = RecentsFragment.class.getSimpleName();

  /**
   * Copied from the HAS_CLASINTERESTFLDR preference in onActivityCreated. inflateEmptyRecentsView
   * uses it to pick which online empty layout to show.
   */
  private boolean hasClsIntstFldr = false;
  /**
   * Stays -1 unless the VIP block reads PCP_DAYS_LEFT. Only values 1 through 6 trigger the
   * expiring dialog, and the value is formatted into that dialog's title.
   */
  private int daysLeftInt = -1;
  /**
   * Gates the VIP block in onActivityCreated and every dialog in showCreatorDialog. While it is
   * false, no tip state is read, written or sent.
   */
  private boolean isPcpVipProgramActive = false;

  /**
   * Root view stored in onViewCreated. inflateEmptyRecentsView needs it to find
   * android.R.id.empty, so that method must not run before the view exists.
   */
  private View view;
  /**
   * Kept from onCreateView so the empty-state layouts can be inflated later, when a load finishes.
   */
  private LayoutInflater inflater;
  /**
   * Formatted into the welcome and expiring messages. It stays empty unless the VIP block reads
   * PCP_EXPIRIATION_DATE.
   */
  private String expireDateStr = "";
  private SharedPreferences mSharedPrefs;

  private BackpackAdapter contentAdapter;
  /**
   * Starts as the no-op sDummyCallbacks so onRefresh can call restartOfflineSyncing without a null
   * check. onAttach replaces it and onDetach resets it.
   */
  private Callbacks mCallbacks = sDummyCallbacks;
  /**
   * False until the first load finishes. While false, onCreateLoader hides the list and
   * onLoadFinished reveals it; after that it stays true, so later reloads keep the list visible.
   */
  private boolean updateOnActionbar = false;
  /**
   * The same list instance is handed to BackpackAdapter. onLoadFinished therefore changes it in
   * place and notifies the adapter; assigning a new list here would leave the adapter showing the
   * old one.
   */
  private List<ContentNode> content = new ArrayList<>();

  /**
   * The contribute menu is only inflated while online, so an offline menu has no add_cards item.
   */
  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    if (NetworkReceiver.isOnline()) {
      inflater.inflate(R.menu.recents_contribute, menu);
    }
  }

  /**
   * add_cards starts deck creation with a null bundle; any other id is passed to the superclass.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.add_cards:
        activityHelper.createDeck(getActivity(), null);
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Retaining the instance keeps content, the flags and the adapter data across configuration
    // changes.
    setRetainInstance(true);
    setHasOptionsMenu(true);

    // Any arguments bundle, even an empty one, stops the navigation drawer from opening.
    if (getArguments() != null) {
      activityHelper.preventNavDrawerOpen(getActivity(), null);
    }

    mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

    if (mSharedPrefs.getBoolean("HAS_CLASINTERESTFLDR", false)) {
      hasClsIntstFldr = true;
    }

    //Handling shared preferences power creator program
    if (isPcpVipProgramActive) {
      // Progress is checked before state, so one call can show two dialogs. Each matching branch
      // shows a dialog, writes the seen value to preferences, sends the same value to the server,
      // and tracks an event.
      expireDateStr = mSharedPrefs.getString("PCP_EXPIRIATION_DATE", "");
      daysLeftInt = mSharedPrefs.getInt("PCP_DAYS_LEFT", -1);
      // The default is "saw", so a missing key shows no progress dialog.
      String experienceTipProgress = mSharedPrefs.getString("VIP_PROGRESS", "saw");

      if (!StringUtils.isNullOrEmpty(experienceTipProgress)) {
        // pending_deck and pending_file behave the same apart from the trigger. Both reset
        // VIP_PROGRESS to "saw" so the dialog appears only once.
        if (experienceTipProgress.equals("pending_deck")) {

          showCreatorDialog("pending_deck");
          onSaveTipsToSharedPrefs("VIP_PROGRESS", "saw");
          putPcpVipSaw("VIP_PROGRESS", "saw");
          activityHelper.trackEvent(getActivity(), EventCategory.POWER_CREATOR_PROGRAM,
              EventAction.PROGRESS_VIEW);

        } else if (experienceTipProgress.equals("pending_file")) {

          showCreatorDialog("pending_file");
          onSaveTipsToSharedPrefs("VIP_PROGRESS", "saw");
          putPcpVipSaw("VIP_PROGRESS", "saw");
          activityHelper.trackEvent(getActivity(), EventCategory.POWER_CREATOR_PROGRAM,
              EventAction.PROGRESS_VIEW);

        } else if (experienceTipProgress.equals("saw")) {
        }
      }

      // Branch order matters here. Because vip is tested first, state "vip" with daysLeftInt 3
      // shows the welcome dialog. Because the expiring test comes before "expired", state
      // "expired" with 3 days left shows the warning and stores warning_saw. State "vip_saw" with
      // 3 days shows the warning; with 7 days it shows nothing.
      String experienceTipState = mSharedPrefs.getString("VIP_STATE", "none");

      if (!StringUtils.isNullOrEmpty(experienceTipState) && !experienceTipState.equals("none")) {

        if (experienceTipState.equals("vip")) {

          showCreatorDialog("vip");
          onSaveTipsToSharedPrefs("VIP_STATE", "vip_saw");
          putPcpVipSaw("VIP_STATE", "vip_saw");
          activityHelper.trackEvent(getActivity(), EventCategory.POWER_CREATOR_PROGRAM,
              EventAction.WELCOME_VIEW);

        } else if (experienceTipState.equals("vip_extend")) {

          showCreatorDialog("vip_extend");
          onSaveTipsToSharedPrefs("VIP_STATE", "vip_saw");
          putPcpVipSaw("VIP_STATE", "vip_saw");
          activityHelper.trackEvent(getActivity(), EventCategory.POWER_CREATOR_PROGRAM,
              EventAction.WELCOME_VIEW);

        } else if (daysLeftInt > 0 && daysLeftInt < 7 && !experienceTipState.equals(
            "warning_saw")) {

          showCreatorDialog("expiring");
          onSaveTipsToSharedPrefs("VIP_STATE", "warning_saw");
          putPcpVipSaw("VIP_STATE", "warning_saw");
          activityHelper.trackEvent(getActivity(), EventCategory.POWER_CREATOR_PROGRAM,
              EventAction.WARNING_VIEW);

        } else if (experienceTipState.equals("expired")) {

          showCreatorDialog("expired");
          onSaveTipsToSharedPrefs("VIP_STATE", "expired_saw");
          putPcpVipSaw("VIP_STATE", "expired_saw");
          activityHelper.trackEvent(getActivity(), EventCategory.POWER_CREATOR_PROGRAM,
              EventAction.EXPIRED_VIEW);

        }
      }

    }

    // Id 0 is the id that networkStateChanged and onRefresh restart and that onDetach destroys. If
    // a retained loader already exists, initLoader reuses it.
    getLoaderManager().initLoader(0, null, this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    this.inflater = inflater;

    // Create an empty adapter we will use to display the loaded data.
    contentAdapter = new BackpackAdapter(NetworkReceiver.isOnline(),
        getActivity(), content);
    setListAdapter(contentAdapter);

    // While online, a title currently reading syncing_for_offline is kept and any other title
    // becomes recents. If the action bar or its title is null, the else branch sets the offline
    // title.
    if (NetworkReceiver.isOnline() && getActionBar() != null
        && getActionBar().getTitle() != null) {
      if (!getActionBar().getTitle().toString()
          .equals(getString(R.string.syncing_for_offline))) {
        activityHelper.setActionBarToStandardMode(getActionBar(), R.string.recents);
      }
    } else {
      activityHelper.setActionBarToStandardMode(getActionBar(), R.string.recentlystudied_offline);
    }
    // The superclass builds the actual view; the adapter is already attached by this point.
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    this.view = view;
    // Removes the list's default dividers between rows.
    getListView().setDivider(null);
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Fails at attach time with a ClassCastException rather than later in onRefresh.
    if (!(activity instanceof Callbacks)) {
      throw new ClassCastException(activity.getClass().getName()
          + " must implement " + Callbacks.class.getName());
    }
    mCallbacks = (Callbacks) activity;
  }

  // Method to save shared prefs for power creator program
  private void onSaveTipsToSharedPrefs(String tip, String tipString) {
    // Null or empty values are never written. apply() commits asynchronously.
    if (!StringUtils.isNullOrEmpty(tipString)) {
      SharedPreferences.Editor editor = mSharedPrefs.edit();
      editor.putString(tip, tipString);
      editor.apply();
    }
  }

  /**
   * Shows a dialog for the PCP Vip program for Make your free trial matter
   */
  private void showCreatorDialog(String triggerStr) {
    // Builds the dialog arguments for six known triggers; any other trigger shows nothing. The
    // button action ints are EventAction ordinals, so reordering that enum changes which actions
    // the dialog receives.
    if (isPcpVipProgramActive) {
      if (triggerStr.equals("vip") || triggerStr.equals("vip_extend") || triggerStr
          .equals("pending_deck") || triggerStr.equals("pending_file") || triggerStr
          .equals("expiring") || triggerStr.equals("expired")) {

        CreatorDialogFragment creatorDialogFragment = new CreatorDialogFragment();
        Bundle bundle = new Bundle();

        if (triggerStr.equals("vip")) {

          bundle.putString("TITLE", getString(R.string.free_welcome_new_title));
          bundle.putInt("BTN_POS_ACTION", EventAction.WELCOME_CREATE.ordinal());
          bundle.putInt("BTN_NEUT_ACTION", EventAction.WELCOME_LEARN_MORE.ordinal());
          bundle.putInt("BTN_NEG_ACTION", EventAction.WELCOME_CANCEL.ordinal());
          bundle.putString("BTN_POS", getString(R.string.keep_creating));

          // expireDateStr fills the format argument and is empty unless the preference was read.
          String messStr = String.format(getString(R.string.welcome_congrats_new), expireDateStr);

          bundle.putString("MESSAGE", messStr);

        } else if (triggerStr.equals("vip_extend")) {
          bundle.putString("TITLE", getString(R.string.paid_welcome_new_title));
          bundle.putInt("BTN_POS_ACTION", EventAction.WELCOME_CREATE.ordinal());
          bundle.putInt("BTN_NEUT_ACTION", EventAction.WELCOME_LEARN_MORE.ordinal());
          bundle.putInt("BTN_NEG_ACTION", EventAction.WELCOME_CANCEL.ordinal());
          bundle.putString("BTN_POS", getString(R.string.keep_creating));

          String messStr = String.format(getString(R.string.welcome_congrats_new), expireDateStr);

          bundle.putString("MESSAGE", messStr);

        } else if (triggerStr.equals("pending_deck") || triggerStr.equals("pending_file")) {

          bundle.putInt("BTN_POS_ACTION", EventAction.PROGRESS_CREATE.ordinal());
          bundle.putInt("BTN_NEUT_ACTION", EventAction.PROGRESS_LEARN_MORE.ordinal());
          bundle.putInt("BTN_NEG_ACTION", EventAction.PROGRESS_CANCEL.ordinal());
          bundle.putString("BTN_POS", getString(R.string.keep_creating));

          bundle.putString("TITLE", getString(R.string.creator_studied_title));
          bundle.putString("MESSAGE", getString(R.string.creator_studied));

        } else if (triggerStr.equals("expiring")) {
          bundle.putInt("BTN_POS_ACTION", EventAction.WARNING_CREATE.ordinal());
          bundle.putInt("BTN_NEUT_ACTION", EventAction.WARNING_LEARN_MORE.ordinal());
          bundle.putInt("BTN_NEG_ACTION", EventAction.WARNING_CANCEL.ordinal());
          bundle.putString("BTN_POS", getString(R.string.keep_creating));
          // The title is formatted with daysLeftInt as text, so for example 3 becomes "3".
          String messStr = String
              .format(getString(R.string.creator_expiring_title), Integer.toString(daysLeftInt));
          bundle.putString("TITLE", messStr);

          messStr = String.format(getString(R.string.creator_expiring), expireDateStr);
          bundle.putString("MESSAGE", messStr);

        } else if (triggerStr.equals("expired")) {
          bundle.putInt("BTN_POS_ACTION", EventAction.EXPIRED_PRO.ordinal());
          bundle.putInt("BTN_NEUT_ACTION", EventAction.EXPIRED_LEARN_MORE.ordinal());
          bundle.putInt("BTN_NEG_ACTION", EventAction.EXPIRED_CANCEL.ordinal());
          bundle.putString("BTN_POS", getString(R.string.keep_creating));

          bundle.putString("TITLE", getString(R.string.creator_expired_title));
          bundle.putString("MESSAGE", getString(R.string.creator_expired));

        }

        // These values are shared by all triggers. CARD_POSITION is -1 because the dialog is not
        // tied to any list row.
        bundle.putString("BTN_NEUT", getString(R.string.learn_more));
        bundle.putString("URL", getString(R.string.creator_url));
        bundle.putInt("CARD_POSITION", -1);
        bundle.putString("BTN_NEG", getString(R.string.cancel));

        creatorDialogFragment.setArguments(bundle);
        creatorDialogFragment.setTargetFragment(this, 0);

        creatorDialogFragment
            .show(getFragmentManager(), CreatorDialogFragment.class.getSimpleName());
      }
    }
  }

  @Override
  public void onKeepCreating(int position) {
    // The position argument is ignored; deck creation is always started from the menu path.
    activityHelper.createDeckFromMenu(getActivity(), null);
  }

  @Override
  public void onShareDoc() {

  }

  @Override
  public void onResume() {
    super.onResume();
    // The listener is registered only between onResume and onPause, so changes while paused are
    // missed. That is why the title is re-applied here from the current state.
    NetworkReceiver.addNetworkStateListener(this);

    // Unlike onCreateView, a null action bar or title here still results in the online title.
    if (NetworkReceiver.isOnline()) {
      // Keep the offline-syncing title while a sync is in progress.
      if (getActionBar() == null || getActionBar().getTitle() == null
          || !getActionBar().getTitle().toString()
          .equals(getString(R.string.syncing_for_offline))) {
        activityHelper.setActionBarToStandardMode(getActionBar(), R.string.recents);
      }
    } else {
      activityHelper.setActionBarToStandardMode(getActionBar(), R.string.recentlystudied_offline);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    NetworkReceiver.removeNetworkStateListener(this);
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Destroying loader 0 stops results from being delivered after detach. Resetting mCallbacks
    // keeps onRefresh from calling into the old activity.
    getLoaderManager().destroyLoader(0);
    mCallbacks = sDummyCallbacks;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    // Hides the progress indicator and shows the action bar again. This relies on the host being
    // an AppCompatActivity.
    getActivity().setProgressBarIndeterminateVisibility(false);
    ((AppCompatActivity) getActivity()).getSupportActionBar().show();
  }

  /**
   * Swaps the empty view depending on the network state and whether
   * a class/interest folder exists.
   */
  private void inflateEmptyRecentsView() {
    // Acts only when the empty view is an SbSwipeRefreshLayout. It removes that view's children
    // before adding the new layout, so repeated empty results do not stack layouts. Online with a
    // folder, the buttons lead to library search and deck creation. Online without a folder, they
    // lead to adding a class or an interest. Offline, a message is shown with no buttons.
    View emptyView = view.findViewById(android.R.id.empty);

    // If the phone is online, pick the view by whether it has a class/interests folder.
    if (NetworkReceiver.isOnline()) {
      if (hasClsIntstFldr) {
        if (emptyView != null && emptyView instanceof SbSwipeRefreshLayout) {
          // Inflating with a null root means the layout's own root layout params are not applied
          // to the swipe layout.
          View viewForEmptyRecents = inflater.inflate(R.layout.fragment_recents_empty, null);
          Button upperBtn = (Button) viewForEmptyRecents.findViewById(R.id.button_lib);
          Button lowerBtn = (Button) viewForEmptyRecents.findViewById(R.id.button_create);

          upperBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              trackEvent(EventCategory.RECENTS_VIEW, EventAction.BUTTON_CLICK, "search_lib");
              activityHelper.showSearchFragment(getActivity());
            }
          });

          lowerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              trackEvent(EventCategory.RECENTS_VIEW, EventAction.BUTTON_CLICK, "add_deck");
              activityHelper.createDeck(getActivity(), Bundle.EMPTY);
            }
          });

          ((SbSwipeRefreshLayout) emptyView).removeAllViews();
          ((SbSwipeRefreshLayout) emptyView).addView(viewForEmptyRecents);
        }
      } else {
        if (emptyView != null && emptyView instanceof SbSwipeRefreshLayout) {
          // This layout reuses the same button ids, but here they add a class and add an interest.
          View viewForEmptyRecents = inflater.inflate(R.layout.fragment_recents_empty_add, null);
          Button upperBtn = (Button) viewForEmptyRecents.findViewById(R.id.button_lib);
          Button lowerBtn = (Button) viewForEmptyRecents.findViewById(R.id.button_create);

          upperBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              trackEvent(EventCategory.RECENTS_VIEW, EventAction.BUTTON_CLICK, "add_class");
              activityHelper.showAddClassFragment(getActivity());
            }
          });

          lowerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              trackEvent(EventCategory.RECENTS_VIEW, EventAction.BUTTON_CLICK, "add_interest");
              activityHelper.showAddInterestFragment(getActivity());
            }
          });

          ((SbSwipeRefreshLayout) emptyView).removeAllViews();
          ((SbSwipeRefreshLayout) emptyView).addView(viewForEmptyRecents);
        }
      }
    } else {
      // No network. Show offline message.
      if (emptyView != null && emptyView instanceof SbSwipeRefreshLayout) {
        // The offline layout has no buttons, so no listeners are set.
        View viewForEmptyRecents = inflater.inflate(R.layout.fragment_recents_empty_offline, null);

        ((SbSwipeRefreshLayout) emptyView).removeAllViews();
        ((SbSwipeRefreshLayout) emptyView).addView(viewForEmptyRecents);
      }
    }
  }

  @Override
  public void onListItemClick(ListView l, View v, int position, long id) {

    // Indexes content directly, which relies on the adapter showing content in the same order.
    // Items that are not DocumentBase are ignored. Drafts open in the editor by document id; other
    // documents open normally.
    ContentNode item = content.get(position);
    if (item instanceof DocumentBase) {

      DocumentBase documentBase = (DocumentBase) item;
      if (documentBase.isDraft()) {
        Bundle bundle = new Bundle();
        bundle.putInt("DOCUMENT_ID", documentBase.getKey().getId());
        activityHelper.editDeck(getActivity(), bundle);
      } else {
        activityHelper.openDocument(getActivity(), documentBase);
      }
    }
  }

  /**
   * Contract for the host activity. restartOfflineSyncing is called when the user refreshes while
   * online.
   */
  public interface Callbacks {

    void restartOfflineSyncing();
  }

  private static final Callbacks sDummyCallbacks = new Callbacks() {
    @Override
    public void restartOfflineSyncing() {
    }
  };

  @Override
  public Loader<SbLoaderResult<List<ContentNode>>> onCreateLoader(final int loaderId, final Bundle bundle) {

    // The list is hidden only before the first load, so a restart after data has arrived leaves
    // the list visible.
    if (!updateOnActionbar) {
      // Setting the default state to hide the ListView until the sync
      // has been started or has finished first time if the Fragment is resumed.
      setListShown(false);
    }
    // The loader is built from the stored token from PreferenceUtils.
    return new RecentsLoader(getActivity(),
        PreferenceUtils.getToken());
  }

  @Override
  public void onLoadFinished(final Loader<SbLoaderResult<List<ContentNode>>> objectLoader,
      final SbLoaderResult<List<ContentNode>> result) {

    Log.d(TAG, "Logging: onLoadFinished ");
    // Stops the refresh indicator whether or not the fragment is still added.
    setRefreshing(false);

    if (isAdded()) {
      if (!updateOnActionbar) {
        // Animates the reveal only when resumed; otherwise the list is shown at once.
        if (isResumed()) {
          setListShown(true);
        } else {
          setListShownNoAnimation(true);
        }
        updateOnActionbar = true;
      }

      // The error dialog is shown only while visible. The exception is then cleared so the same
      // result, if delivered again, shows no second dialog. Data handling continues after an
      // error.
      if (result.getException() != null && this.isVisible()) {
        activityHelper.showErrorDialog(getFragmentManager(), result.getException(),
            "Unable to load recents.");
        result.setException(null);
      }

      // Set the new data in the adapter.
      content.clear();
      // Clearing first means null data leaves an empty list without the empty layout. With 0 items
      // the empty layout is inflated; with 5 items all 5 are added and shown.
      contentAdapter.notifyDataSetChanged();
      if (result.getData() != null) {
        if (result.getData().size() == 0) {
          inflateEmptyRecentsView();
        } else {
          content.addAll(result.getData());
          contentAdapter.notifyDataSetChanged();
        }
      }
    }
  }

  @Override
  public void onLoaderReset(final Loader<SbLoaderResult<List<ContentNode>>> objectLoader) {

  }

  @Override
  public void networkStateChanged(boolean isOnline) {
    // Checks NetworkReceiver.isOnline() instead of the isOnline parameter. Reloading happens only
    // when the device is online.
    if (NetworkReceiver.isOnline()) {
      activityHelper.setActionBarToStandardMode(getActionBar(), R.string.recents);
      getLoaderManager().restartLoader(0, null, this);
    } else {
      activityHelper
          .setActionBarToStandardMode(getActionBar(), R.string.recentlystudied_offline);
    }
  }

  @Override
  public void onRefresh() {

    // While online, shows the indicator, restarts the loader and asks the host to restart offline
    // syncing. While offline, sets the sync_no_offline title and stops the indicator.
    if (NetworkReceiver.isOnline()) {
      setRefreshing(true);
      getLoaderManager().restartLoader(0, null, this);
      mCallbacks.restartOfflineSyncing();
    } else {
      getActionBar().setTitle(
          getString(R.string.sync_no_offline));
      setRefreshing(false);
    }
  }

  // Updating front end VIP pcp tips to backend.
  private void putPcpVipSaw(String tipKey, String tipValue) {
    // Each call sends one key and value, matching the preference written just before it.
    Map<String, String> bodyMap = new HashMap<>();
    bodyMap.put(tipKey, tipValue);
    ApiV2RestClient.getApiV2Client().putExperienceTips(bodyMap, new Callback<Object>() {
      @Override
      public void success(Object result, Response response) {
        if (response.getStatus() == 200) {
        }
      }

      @Override
      public void failure(RetrofitError retrofitError) {
        // A failure is only logged. The preference was already written locally, so the tip is not
        // shown again whatever the server returns.
        Log.d(TAG, retrofitError.getMessage());
      }
    });
  }

}
