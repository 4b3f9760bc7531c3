/*
 * Shows the "unfiled" content returned by a backpack loader, after removing folders and draft
 * documents, and opens an item when it is tapped. The first load hides the whole list behind a
 * progress indicator; every later load, started from the menu, swipe-to-refresh, a refresh dialog,
 * an activity result or a REFRESH flag, keeps the list visible and shows a smaller indicator. The
 * fragment and its adapter share one content list: loads replace its contents in place and clicks
 * index into it by position. An empty or null result sends the user to the recents screen instead
 * of showing an empty list.
 */
package com.calnorel.ui.unfiled;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.sb.data.client.ContentNode;
import com.sb.data.client.document.DocumentBase;
import com.sb.data.client.document.storage.FolderContentNode;
import com.calnorel.R;
import com.calnorel.exception.ServiceErrorEnum;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;
import com.calnorel.loader.BackpackLoader;
import com.calnorel.loader.SbLoaderCallbacks;
import com.calnorel.loader.SbLoaderResult;
import com.calnorel.ui.activity.SbActivityHelper;
import com.calnorel.ui.dialog.RefreshDialogCallback;
import com.calnorel.ui.fragment.AbstractSbListFragment;
import com.calnorel.ui.widget.swiperefresh.SbSwipeRefreshLayout;
import com.calnorel.util.Log;
import com.calnorel.util.LoginUtils;
import com.calnorel.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

public class UnfiledFragment extends AbstractSbListFragment implements SbLoaderCallbacks<BackpackLoader.BackpackLoaderResult>, RefreshDialogCallback, SbSwipeRefreshLayout.OnRefreshListener {
  private static String TAG = UnfiledFragment.class.getSimpleName();

  private UnfiledAdapter contentAdapter;
  private boolean updateOnActionbar = false;
  /**
   * Passed straight into the adapter, so it must be changed in place, never reassigned, for the
   * adapter to see new data.
   */
  private List<ContentNode> content = new ArrayList<ContentNode>();
  private String groupKey;
  private String title = "";

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      groupKey = getArguments().getString("GROUP_ID");
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The retained instance keeps content and updateOnActionbar across configuration changes.
    setRetainInstance(true);
    setHasOptionsMenu(true);
    // If forceRefresh has already created loader 0, initLoader reuses it rather than starting a
    // second load.
    getLoaderManager().initLoader(0, null, this);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.drafts_contribute, menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
    case R.id.add_deck:
      trackEvent(EventCategory.BACKPACK_VIEW, EventAction.MENU_ITEM_CLICK, "add_deck");
      activityHelper.createDeck(getActivity(), Bundle.EMPTY);
      break;
    case R.id.refresh:
      trackEvent(EventCategory.BACKPACK_VIEW, EventAction.MENU_ITEM_CLICK, "refresh");
      forceRefresh();
      break;
    default:
      return super.onOptionsItemSelected(item);
    }
    return true;
  }

  @Override
  public void onListItemClick(ListView l, View v, int position, long id) {
    super.onListItemClick(l, v, position, id);
    Log.d(TAG, "onListItemClick: " + position + ", " + id);

    // Position indexes the same list the adapter shows, so both stay aligned only while content is
    // changed in place.
    ContentNode item = content.get(position);
    if (item instanceof FolderContentNode) { // is it a folder?
      activityHelper.openFolder(getActivity(), (FolderContentNode) item, true, false, false);
    } else if (item instanceof DocumentBase) {
      DocumentBase document = (DocumentBase) item;
      if (document.isDraft()) {
        Bundle args = new Bundle();
        // The draft editor receives the document's key id under "DOCUMENT_ID".
        args.putInt("DOCUMENT_ID", document.getKey().getId());
        activityHelper.editDeck(getActivity(), args);
      } else {
        activityHelper.openDocument(getActivity(), document);
      }
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {

    // Only an OK result for request code 1006 triggers a reload; every other result is ignored.
    if (requestCode == 1006 && resultCode == Activity.RESULT_OK) {
      forceRefresh();
    }

  }

  /**
   * Builds a new adapter over the shared list each time the view is created and sets the action
   * bar title.
   */
  private void initAdapters(String thisTitle) {
    this.title = thisTitle;
    contentAdapter = new UnfiledAdapter(getActivity(), content);
    setListAdapter(contentAdapter);
    activityHelper.setActionBarToStandardMode(getActionBar(), title);
  }

  protected void updateContent(List<ContentNode> contentNodes) {
    Log.d(TAG, "updateContent: " + (contentNodes == null ? "null" : Integer.valueOf(contentNodes.size())));
    // Null and empty lists are treated the same: content stays as it was and the recents screen is
    // opened. The Handler post runs this after the current loader callback returns.
    if (contentNodes == null || contentNodes.isEmpty()) {
      new Handler().post(new Runnable() {

        @Override
        public void run() {
          SbActivityHelper.getInstance().showRecents(getActivity());
        }
      });
    } else {
      // Replaces the contents of the shared list rather than assigning a new list, because the
      // adapter keeps its reference to this one.
      content.clear();
      content.addAll(contentNodes);
      contentAdapter.notifyDataSetChanged();
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    initAdapters(getString(R.string.unfiled));
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    getListView().setDivider(null);
    // On the first pass loader 0 does not exist yet, so this calls initLoader.
    forceRefresh();
  }

  @Override
  public void onResume() {
    super.onResume();
    // force a refresh if one was requested
    Boolean shouldRefresh = (Boolean) activityHelper.getValue(getActivity(), "REFRESH");
    // The flag is cleared right after use, so one request causes exactly one reload.
    if (shouldRefresh != null && shouldRefresh) {
      forceRefresh();
      activityHelper.clearValue(getActivity(), "REFRESH");
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Turns off the activity progress bar, which onCreateLoader may have turned on, so it does not
    // keep spinning after the view is gone.
    getActivity().setProgressBarIndeterminateVisibility(false);
  }

  @Override
  public Loader<SbLoaderResult<BackpackLoader.BackpackLoaderResult>> onCreateLoader(int loaderId, Bundle bundle) {
    // Later loads try the swipe indicator first and fall back to the activity's progress bar when
    // setRefreshing(true) returns false; the first load hides the list instead.
    if (updateOnActionbar) {
      if (!setRefreshing(true)) {
        getActivity().setProgressBarIndeterminateVisibility(true);
      }
    } else {
      setListShown(false);
    }
    BackpackLoader loader = null;
    // Only id 0 creates a loader; any other id returns null.
    switch (loaderId) {
    case 0:
      loader = new BackpackLoader(getActivity(), PreferenceUtils.getToken(), false);
      break;
    }
    return loader;
  }

  @Override
  public void onLoadFinished(Loader<SbLoaderResult<BackpackLoader.BackpackLoaderResult>> loader, SbLoaderResult<BackpackLoader.BackpackLoaderResult> result) {

    // A null result leaves every indicator as it was.
    if (result == null) {
      return;
    }
    setRefreshing(false);
    if (updateOnActionbar) {
      getActivity().setProgressBarIndeterminateVisibility(false);
    } else {
      // Animates the list in only when the fragment is resumed; otherwise it is shown at once.
      if (isResumed()) {
        setListShown(true);
      } else {
        setListShownNoAnimation(true);
      }
      // After the first load, later loads use the action-bar style indicator and
      // leave the list visible.
      updateOnActionbar = true;

    }
    // Errors are handled only while the fragment is visible. Authentication failure logs out and
    // returns, so its data is skipped.
    if (result.getException() != null && isVisible()) {
      Log.d(TAG, "onLoadFinished: exception = " + result.getException());
      if (result.getException().getServiceError() == ServiceErrorEnum.AUTHENTICATION_REQUIRED) {
        LoginUtils.logout(getActivity(), true);
        return;
      }
      activityHelper.showErrorDialog(getFragmentManager(), result.getException(), "Unable to load folder content.");
      // Clearing the exception stops the same result object, if delivered again, from raising the
      // dialog a second time.
      result.setException(null);
    }
    if (result.getData() != null) {
      List<ContentNode> contentNodes = result.getData().getContentNodes();
      // Runs from the end so each removal shifts only indices already visited. For example, [doc,
      // folder, draft] loses the draft at i=2 and the folder at i=1, leaving [doc]. The loader's
      // own list is changed in place.
      for (int i = contentNodes.size() - 1; i >= 0; i--) {
        if (contentNodes.get(i) instanceof FolderContentNode) {
          contentNodes.remove(i);
        } else if (contentNodes.get(i) instanceof DocumentBase) {
          DocumentBase document = (DocumentBase) contentNodes.get(i);
          if (document.isDraft()) {
            contentNodes.remove(i);
          }
        }
      }
      updateContent(contentNodes);
    }
  }

  @Override
  public void onLoaderReset(Loader<SbLoaderResult<BackpackLoader.BackpackLoaderResult>> loader) {}

  @Override
  public void onRefreshResult(boolean result) {
    if (result) {
      forceRefresh();
    }
  }

  protected void forceRefresh() {
    Log.d(TAG, "forceRefresh");
    // restartLoader discards the current load and starts a fresh one; initLoader is used when
    // loader 0 does not exist yet.
    if (getLoaderManager().getLoader(0) != null) {
      getLoaderManager().restartLoader(0, null, this);
    } else {
      getLoaderManager().initLoader(0, null, this);
    }
    // Runs on every refresh, separately from the loader.
    SbActivityHelper.getInstance().refreshClassesInterests(getActivity());
  }

  @Override
  public void onRefresh() {
    forceRefresh();
  }
}
