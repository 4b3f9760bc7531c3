/*
 * Lists the content nodes of one folder and handles opening, studying, adding and removing them.
 * The `content` list is shared with a BackpackAdapter and is refilled in place by updateContent.
 * Loader id 0 drives loading: a subclass's onCreateLoader supplies the loader after calling super
 * to show progress, and onLoadFinished hides progress, reports errors and applies the data.
 * forceRefresh restarts that loader. It is triggered by swipe-to-refresh, the refresh dialog
 * callback, an AddFolderEvent on the EventBus (registered only between onStart and onStop), and a
 * one-shot "REFRESH" value checked in onResume.
 */
package com.calnorel.ui.backpack;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sb.data.client.ContentNode;
import com.sb.data.client.document.DocumentBase;
import com.sb.data.client.document.storage.FolderContentNode;
import com.sb.data.client.scoring.SessionBucket;
import com.calnorel.R;
import com.calnorel.events.AddFolderEvent;
import com.calnorel.exception.ServiceErrorEnum;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;
import com.calnorel.loader.SbLoaderCallbacks;
import com.calnorel.loader.SbLoaderResult;
import com.calnorel.network.NetworkReceiver;
import com.calnorel.ui.NavigationItem;
import com.calnorel.ui.activity.SbActivityHelper;
import com.calnorel.ui.deckpage.DeckPageFragment;
import com.calnorel.ui.dialog.AddFolderDialogFragment;
import com.calnorel.ui.dialog.RefreshDialogCallback;
import com.calnorel.ui.fragment.AbstractSbListFragment;
import com.calnorel.ui.widget.swiperefresh.SbSwipeRefreshLayout;
import com.calnorel.util.Log;
import com.calnorel.util.LoginUtils;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractFolderFragment extends AbstractSbListFragment implements
        SbLoaderCallbacks<List<ContentNode>>, RefreshDialogCallback, SbSwipeRefreshLayout.OnRefreshListener
{
    private static final String TAG = AbstractFolderFragment.class.getSimpleName();

    private BackpackAdapter contentAdapter;

    /**
     * Starts false, so the first load hides the whole list. After the first load finishes it
     * becomes true, and later loads show a spinner instead.
     */
    protected boolean updateOnActionbar = false;

    /**
     * The same list instance is handed to the adapter. It must be changed in place rather than
     * reassigned, or the adapter would keep showing the old list.
     */
    protected List<ContentNode> content = new ArrayList<>();

    protected String title = "";

    /**
     * Parsed with Integer.parseInt for the study and add_folder items, so it must hold a decimal
     * integer string. The default "0" parses to 0.
     */
    protected String folderId = "0";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The adapter is built before super.onCreateView, using whatever title a subclass set in
        // onCreate.
        initAdapters(title);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setOnCreateContextMenuListener(this);
    }

    protected void initAdapters(String thisTitle) {
        title = thisTitle;
        // Online state is only an initial value here, because the adapter re-reads it for every
        // row it draws.
        contentAdapter = new BackpackAdapter(NetworkReceiver.isOnline(), getActivity(), content);
        setListAdapter(contentAdapter);
        activityHelper.setActionBarToStandardMode(getActionBar(), title);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().setProgressBarIndeterminateVisibility(false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Retaining the instance keeps `content` and the adapter across configuration changes.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A value stored on the activity helper under "REFRESH". It triggers one reload and is
        // then cleared, so a later resume does not reload again. A null or false value does
        // nothing.
        Boolean refresh = (Boolean) activityHelper.getValue(getActivity(), "REFRESH");
        if (refresh != null && refresh == true) {
            forceRefresh();
            activityHelper.clearValue(getActivity(), "REFRESH");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * AddFolderDialogFragment (the add_folder item) reports through this event; reload to show
     * the new folder.
     */
    @SuppressWarnings("unused")
    public void onEvent(AddFolderEvent event) {
        forceRefresh();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id) {
            case R.id.study:
                NavigationItem navigationItem = new NavigationItem(DeckPageFragment.class,
                        SessionBucket.FOLDER.name());
                Bundle bundle = new Bundle();
                // For example, a folderId of "12" puts 12 under "ID". A non-numeric folderId
                // throws NumberFormatException.
                bundle.putInt("ID", Integer.parseInt(folderId));
                bundle.putString("TITLE", title);
                bundle.putString("SESSION_BUCKET", SessionBucket.FOLDER.name());

                navigationItem.setAddToBackStack(true);
                navigationItem.setBundle(bundle);
                activityHelper.replaceFragment(getActivity(), navigationItem);
                break;

            case R.id.add_deck:
                Bundle deckCreateBundle = new Bundle();
                deckCreateBundle.putString("FOLDER_ID", folderId);
                activityHelper.createDeck(getActivity(), deckCreateBundle);
                activityHelper.trackEvent(getActivity(), EventCategory.FOLDER_VIEW, EventAction.FLASHCARD_ADD_CARDS_MENU);
                break;

            case R.id.add_folder:
                AddFolderDialogFragment dialog = new AddFolderDialogFragment();
                Bundle addFolderBundle = new Bundle();
                addFolderBundle.putInt("PARENT_ID", Integer.parseInt(folderId));
                // The cast relies on `content` being a Serializable list, such as the ArrayList it
                // is created as. The dialog receives the node list as it is now.
                addFolderBundle.putSerializable("CONTENT_NODE_LIST", (Serializable) content);
                dialog.setArguments(addFolderBundle);
                dialog.show(getFragmentManager(), AddFolderDialogFragment.class.getSimpleName());
                activityHelper.trackEvent(getActivity(), EventCategory.FOLDER_VIEW, EventAction.FOLDER_NEW_FOLDER);
                break;
        }

        return false;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
        super.onListItemClick(l, v, position, id);
        Log.d(TAG, "onListItemClick: " + position + ", " + id);
        // The position indexes `content` directly, which matches the adapter's rows because both
        // use the same list.
        ContentNode item = content.get(position);

        if (item instanceof FolderContentNode) {
            activityHelper.openFolder(getActivity(), (FolderContentNode) item, true, false, false);
        } else if (item instanceof DocumentBase) {
            DocumentBase documentBase = (DocumentBase) item;
            // Draft documents open in the deck editor by document id, and other documents open in
            // the viewer. Nodes that are neither a folder nor a document get only the superclass
            // handling.
            if (documentBase.isDraft()) {
                Bundle bundle = new Bundle();
                bundle.putInt("DOCUMENT_ID", documentBase.getKey().getId());
                activityHelper.editDeck(getActivity(), bundle);
            } else {
                activityHelper.openDocument(getActivity(), documentBase);
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        // Null when the menu info carries no adapter position.
        ContentNode node = getContentNode(menuInfo);

        if (node != null)
        {
            // only item nodes get the row menu, titled with the node name
            if (node.getNodeType() == ContentNode.NODE_TYPE.ITEM) {
                getActivity().getMenuInflater().inflate(R.menu.class_row_context, menu);
                menu.setHeaderTitle(node.getName());
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.remove_this)
        {
            ContentNode node = getContentNode(item.getMenuInfo());
            // This fragment is passed as the RefreshDialogCallback, so the dialog's result comes
            // back through onRefreshResult.
            activityHelper.showRemoveDocumentDialog(getActivity(), this, node.getKey().getId(), node.getName());
        }

        return super.onContextItemSelected(item);
    }

    private ContentNode getContentNode(ContextMenu.ContextMenuInfo menuInfo)
    {
        // -1 marks the case where no position was found, so the list lookup below is skipped and
        // null is returned.
        int position = -1;
        if (menuInfo instanceof AdapterView.AdapterContextMenuInfo)
        {
            position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
        }
        else if (menuInfo instanceof AdapterView.AdapterContextMenuInfo)
        {
            position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
        }

        ContentNode contentNode = null;
        if (position >= 0)
        {
            contentNode = content.get(position);
        }

        return contentNode;
    }

    @Override
    public Loader<SbLoaderResult<List<ContentNode>>> onCreateLoader(int id, Bundle args) {
        // After the first load, this tries the swipe-refresh spinner first and falls back to the
        // activity's indeterminate progress bar when setRefreshing returns false. The first load
        // hides the list entirely instead.
        if (updateOnActionbar) {
            if (!setRefreshing(true)) {
                getActivity().setProgressBarIndeterminateVisibility(true);
            }
        } else {
            setListShown(false);
        }

        // Returns no loader. Subclasses call this for its progress side effects and then supply
        // their own loader for id 0.
        return null;
    }

    @Override
    public void onLoadFinished(Loader<SbLoaderResult<List<ContentNode>>> objectLoader,
                               SbLoaderResult<List<ContentNode>> result) {

        // The swipe spinner is cleared on every result, whichever indicator was used.
        setRefreshing(false);
        if (updateOnActionbar) {
            getActivity().setProgressBarIndeterminateVisibility(false);
        } else {
            // The list appears with animation only while resumed. Otherwise it is shown
            // immediately without animation.
            if (isResumed())
                setListShown(true);
            else
                setListShownNoAnimation(true);

            updateOnActionbar = true;
        }

        // Errors are reported only while the fragment is visible. When it is not visible, the data
        // is applied with no dialog. An authentication error logs the user out and returns without
        // touching the list.
        if (result.getException() != null && isVisible()) {
            Log.d(TAG, "onLoadFinished: exception = " + result.getException());
            if (result.getException().getServiceError() == ServiceErrorEnum.AUTHENTICATION_REQUIRED) {
                LoginUtils.logout(getActivity(), true);
                return;
            }

            activityHelper.showErrorDialog(getFragmentManager(), result.getException(),
                    "Unable to load folder content.");
            // Clearing the exception on the result object means a later redelivery of the same
            // result does not show the dialog again.
            result.setException(null);
        }

        updateContent(result.getData());
    }

    @Override
    public void onLoaderReset(Loader<SbLoaderResult<List<ContentNode>>> objectLoader) {
    }

    @Override
    public void onRefreshResult(boolean refresh) {
        if (refresh)
            forceRefresh();
    }

    /**
     * Refills the shared list in place and then notifies the adapter. Null data leaves the list
     * empty.
     */
    protected void updateContent(List<ContentNode> data) {
        Log.d(TAG, "updateContent: " + ((data == null) ? "null" : data.size()));
        content.clear();

        if (data != null) {
            content.addAll(data);
        }

        contentAdapter.notifyDataSetChanged();
    }

    protected void forceRefresh() {
        Log.d(TAG, "forceRefresh");
        // If loader 0 exists it is restarted, which discards its old data and loads again.
        // Otherwise it is created. Class interests are refreshed in both cases.
        if (getLoaderManager().<List<ContentNode>>getLoader(0) != null) {
            getLoaderManager().restartLoader(0, null, this);
        } else {
            getLoaderManager().initLoader(0, null, this);
        }

        SbActivityHelper.getInstance().refreshClassesInterests(getActivity());
    }

    @Override
    public void onRefresh() {
        forceRefresh();
    }
}
