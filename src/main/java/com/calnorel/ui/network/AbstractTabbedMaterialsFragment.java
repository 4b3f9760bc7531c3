package com.calnorel.ui.network;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.sb.data.client.ContentNode;
import com.sb.data.client.document.DocumentBase;
import com.sb.data.client.document.DocumentUserDisplay;
import com.sb.data.client.document.storage.FolderContentNode;
import com.sb.data.client.network.structure.FolderStatusEnum;
import com.sb.data.client.scoring.SessionBucket;
import com.calnorel.R;
import com.calnorel.events.AddFolderEvent;
import com.calnorel.exception.SbException;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;
import com.calnorel.loader.MyMaterialsLoader;
import com.calnorel.loader.SbLoaderCallbacks;
import com.calnorel.loader.SbLoaderResult;
import com.calnorel.network.NetworkReceiver;
import com.calnorel.openapi.UserClasses;
import com.calnorel.ui.NavigationItem;
import com.calnorel.ui.deckpage.DeckPageFragment;
import com.calnorel.ui.dialog.AddFolderDialogFragment;
import com.calnorel.ui.dialog.ConfirmDialogFragment;
import com.calnorel.ui.fragment.AbstractSbFragment;
import com.calnorel.ui.network.mymaterials.MyMaterialsAdapter;
import com.calnorel.ui.search.SlidingTabClassLayout;
import com.calnorel.ui.widget.swiperefresh.SbSwipeRefreshLayout;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Class or interest screen with swipeable tabs of materials. The first tab lists the user's own
 * materials in the folder; subclasses add the tab of materials shared with others in
 * initializePagerViews and load it from onPageSelected. A tab is loaded when it is first selected
 * and again on pull-to-refresh.
 *
 * Arguments: FOLDER_ID, FOLDER_CONTENT_NODE (optional) and MY_MATERIALS_EXIST (optional, default
 * true; when false the screen opens on the shared materials tab).
 */
public abstract class AbstractTabbedMaterialsFragment extends AbstractSbFragment implements
        ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener, SbSwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = AbstractTabbedMaterialsFragment.class.getSimpleName();

    private static final int LOADER_MY_MATERIALS = 30;
    private static final int REQUEST_CONFIRM_ARCHIVE = 0;
    private static final int REQUEST_CONFIRM_DELETE = 1;
    private static final String TAG_CONFIRM_REMOVE = "TAG_CONFIRM_REMOVE";

    /** The opened node, or null when the screen was opened from a plain FolderDisplay. */
    protected FolderContentNode mFolderContentNode;
    protected String mFolderId;
    /** Set by subclasses in onCreateOptionsMenu. */
    protected MenuItem menuStudy;
    /** True once the own materials include a deck whose premium content is unlocked. */
    protected boolean hasAPremiumUnlocked;
    /** The tabs, in order. Rebuilt with each view, by initializePagerViews. */
    protected final ArrayList<ClassViewPagerAdapter.ClassPagerViewItem> classPagerViewItemList = new ArrayList<>();

    private boolean mMaterialsExist = true;
    private final ArrayList<ContentNode> myMaterialsList = new ArrayList<>();
    private MyMaterialsAdapter myMaterialsAdapter;
    private int myMaterialsIndex;
    private final MyMaterialsLoaderCallbackHandler myMaterialsLoaderCallbackHandler = new MyMaterialsLoaderCallbackHandler();
    private ViewPager viewPager;

    /** Index of the shared materials tab; it must be valid once initializePagerViews has run. */
    protected abstract int getSharedMaterialsIndex();

    /** Id of the class or folder, used for studying, adding and removing. */
    protected abstract String getClassOrFolderId();

    /** Name of the class or folder, used as the title and in confirmations. */
    protected abstract String getClassOrFolderName();

    /** Opens this screen again, for example once the class is no longer archived. */
    protected abstract void reopen();

    /** Redraws the shared materials list. */
    protected abstract void notifySharedMaterialsChanged();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mFolderId = args.getString("FOLDER_ID");
            mFolderContentNode = (FolderContentNode) args.getSerializable("FOLDER_CONTENT_NODE");
            mMaterialsExist = args.getBoolean("MY_MATERIALS_EXIST", true);
        }
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);

        SlidingTabClassLayout slidingTabLayout = new SlidingTabClassLayout(getActivity());
        slidingTabLayout.setId(R.id.sliding_tabs);
        root.addView(slidingTabLayout, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        viewPager = new ViewPager(getActivity());
        viewPager.setId(R.id.pager);
        root.addView(viewPager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        // The pages hold views of the previous view hierarchy, so they are built anew.
        classPagerViewItemList.clear();
        initializePagerViews();
        viewPager.setAdapter(new ClassViewPagerAdapter(getActivity(), this, classPagerViewItemList, null, this));

        slidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.bluelight));
        slidingTabLayout.setDistributeEvenly(true);
        slidingTabLayout.setViewPager(viewPager);
        slidingTabLayout.setOnPageChangeListener(this);

        if (!mMaterialsExist) {
            viewPager.setCurrentItem(getSharedMaterialsIndex());
        }

        activityHelper.setActionBarToStandardMode(getActionBar(), getClassOrFolderName());
        return root;
    }

    /**
     * Adds the own materials tab. Subclasses add their tabs after calling this.
     */
    protected void initializePagerViews() {
        ClassViewPagerAdapter.ClassPagerViewItem myMaterialsViewItem = new ClassViewPagerAdapter.ClassPagerViewItem(
                getResources().getStringArray(R.array.class_sliding_tabs_titles)[0],
                R.string.no_materials_found);
        // The list outlives the view, so a rebuilt tab shows the loaded materials at once.
        myMaterialsAdapter = new MyMaterialsAdapter(NetworkReceiver.isOnline(), getActivity(), myMaterialsList);
        myMaterialsViewItem.setAdapter(myMaterialsAdapter);

        classPagerViewItemList.add(myMaterialsViewItem);
        myMaterialsIndex = classPagerViewItemList.indexOf(myMaterialsViewItem);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The own materials are always loaded, since they decide the study menu item.
        startLoader(LOADER_MY_MATERIALS, myMaterialsIndex, myMaterialsLoaderCallbackHandler, false);
        if (viewPager.getCurrentItem() != myMaterialsIndex) {
            onPageSelected(viewPager.getCurrentItem(), false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Rows show study progress, which another screen may have changed. Without a shared tab
        // (offline) its index is that of the own materials tab.
        if (getSharedMaterialsIndex() != myMaterialsIndex) {
            notifySharedMaterialsChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Starts the loader of a tab, or restarts it when forceUpdate is set. The tab position is
     * passed to the loader callbacks under "VIEWPAGER_POSITION".
     */
    protected <T> void startLoader(int loaderId, int position, SbLoaderCallbacks<T> callbacks, boolean forceUpdate) {
        Bundle args = new Bundle();
        args.putInt("VIEWPAGER_POSITION", position);
        if (forceUpdate) {
            getLoaderManager().restartLoader(loaderId, args, callbacks);
        } else {
            getLoaderManager().initLoader(loaderId, args, callbacks);
        }
    }

    /**
     * Hides the pull-to-refresh spinners of a tab.
     */
    protected void stopRefreshing(ClassViewPagerAdapter.ClassPagerViewItem pagerViewItem) {
        View pageView = pagerViewItem.getView();
        if (pageView != null) {
            View swipeRefreshLayout = pageView.findViewById(R.id.swipeRefreshLayout);
            if (swipeRefreshLayout instanceof SbSwipeRefreshLayout) {
                ((SbSwipeRefreshLayout) swipeRefreshLayout).setRefreshing(false);
            }
            View emptyView = pageView.findViewById(android.R.id.empty);
            if (emptyView instanceof SbSwipeRefreshLayout) {
                ((SbSwipeRefreshLayout) emptyView).setRefreshing(false);
            }
        }
    }

    /**
     * Loads the tab at position; forceUpdate reloads it. Subclasses handle their own tabs and pass
     * the others on.
     */
    protected void onPageSelected(int position, boolean forceUpdate) {
        if (position == myMaterialsIndex) {
            startLoader(LOADER_MY_MATERIALS, position, myMaterialsLoaderCallbackHandler, forceUpdate);
        }
    }

    @Override
    public void onPageSelected(int position) {
        onPageSelected(position, false);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onRefresh() {
        onPageSelected(viewPager.getCurrentItem(), true);
    }

    @SuppressWarnings("unused")
    public void onEvent(AddFolderEvent event) {
        startLoader(LOADER_MY_MATERIALS, myMaterialsIndex, myMaterialsLoaderCallbackHandler, true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (item instanceof FolderContentNode) {
            activityHelper.openFolder(getActivity(), (FolderContentNode) item, true, false, false);
        } else if (item instanceof DocumentBase) {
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.study:
                trackEvent(EventCategory.FOLDER_VIEW, EventAction.MENU_ITEM_CLICK, "study");
                NavigationItem navigationItem = new NavigationItem(DeckPageFragment.class, SessionBucket.FOLDER.name());
                Bundle studyBundle = new Bundle();
                studyBundle.putInt("ID", Integer.parseInt(getClassOrFolderId()));
                studyBundle.putString("TITLE", getClassOrFolderName());
                studyBundle.putString("SESSION_BUCKET", SessionBucket.FOLDER.name());
                navigationItem.setAddToBackStack(true);
                navigationItem.setBundle(studyBundle);
                activityHelper.replaceFragment(getActivity(), navigationItem);
                return true;
            case R.id.add_deck:
                trackEvent(EventCategory.FOLDER_VIEW, EventAction.MENU_ITEM_CLICK, "add_deck");
                Bundle addDeckBundle = new Bundle();
                addDeckBundle.putString("FOLDER_ID", getClassOrFolderId());
                activityHelper.createDeck(getActivity(), addDeckBundle);
                return true;
            case R.id.add_folder:
                trackEvent(EventCategory.FOLDER_VIEW, EventAction.FOLDER_NEW_FOLDER);
                AddFolderDialogFragment dialog = new AddFolderDialogFragment();
                Bundle addFolderBundle = new Bundle();
                addFolderBundle.putInt("PARENT_ID", Integer.parseInt(getClassOrFolderId()));
                addFolderBundle.putSerializable("CONTENT_NODE_LIST", myMaterialsList);
                dialog.setArguments(addFolderBundle);
                dialog.show(getFragmentManager(), AddFolderDialogFragment.class.getSimpleName());
                return true;
            case R.id.archive:
                trackEvent(EventCategory.FOLDER_VIEW, EventAction.MENU_ITEM_CLICK, "archive");
                removeWithConfirmation(R.string.confirm_class_archive_format, REQUEST_CONFIRM_ARCHIVE);
                return true;
            case R.id.delete:
                trackEvent(EventCategory.FOLDER_VIEW, EventAction.MENU_ITEM_CLICK, "delete");
                removeWithConfirmation(R.string.confirm_class_delete_format, REQUEST_CONFIRM_DELETE);
                return true;
            case R.id.unarchive:
                trackEvent(EventCategory.FOLDER_VIEW, EventAction.MENU_ITEM_CLICK, "unarchive");
                new UnarchiveTask(PreferenceUtils.getToken(), getClassOrFolderId(), getActivity()).execute();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void removeWithConfirmation(int confirmMessageFormatId, int request) {
        ConfirmDialogFragment.show(String.format(getString(confirmMessageFormatId), getClassOrFolderName()),
                this, request, TAG_CONFIRM_REMOVE, getFragmentManager());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK
                && (requestCode == REQUEST_CONFIRM_ARCHIVE || requestCode == REQUEST_CONFIRM_DELETE)) {
            new RemoveTask(PreferenceUtils.getToken(), getClassOrFolderId(),
                    requestCode == REQUEST_CONFIRM_DELETE, getActivity()).execute();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void showErrorDialog(Context context, int messageId) {
        new AlertDialog.Builder(context)
                .setMessage(getString(messageId))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    private class MyMaterialsLoaderCallbackHandler implements SbLoaderCallbacks<List<ContentNode>> {

        @Override
        public Loader<SbLoaderResult<List<ContentNode>>> onCreateLoader(int id, Bundle args) {
            return new MyMaterialsLoader(getActivity(), PreferenceUtils.getToken(), mFolderId);
        }

        @Override
        public void onLoadFinished(Loader<SbLoaderResult<List<ContentNode>>> loader,
                                   SbLoaderResult<List<ContentNode>> data) {
            ClassViewPagerAdapter.ClassPagerViewItem pagerViewItem = classPagerViewItemList.get(myMaterialsIndex);
            stopRefreshing(pagerViewItem);

            if (data.getException() != null) {
                if (isVisible()) {
                    activityHelper.showErrorDialog(getFragmentManager(), data.getException(),
                            "Unable to load your materials.");
                }
                // Cleared so a redelivered result does not report it again.
                data.setException(null);
            } else if (data.getData() != null) {
                myMaterialsList.clear();
                myMaterialsList.addAll(data.getData());
                myMaterialsAdapter.notifyDataSetChanged();

                boolean premiumUnlocked = false;
                for (ContentNode node : myMaterialsList) {
                    if (node instanceof DocumentUserDisplay
                            && ((DocumentUserDisplay) node).getType() == DocumentBase.DOC_TYPE.DECK
                            && ((DocumentUserDisplay) node).isPremiumUnlocked()) {
                        premiumUnlocked = true;
                        break;
                    }
                }
                if (premiumUnlocked != hasAPremiumUnlocked) {
                    hasAPremiumUnlocked = premiumUnlocked;
                    // The study item's visibility is set when the menu is built.
                    getActivity().supportInvalidateOptionsMenu();
                }
            }
            pagerViewItem.showListView();
        }

        @Override
        public void onLoaderReset(Loader<SbLoaderResult<List<ContentNode>>> loader) {
            Log.d(TAG, "onLoaderReset: " + loader.toString());
        }
    }

    /**
     * Archives or deletes the class or folder. On success the user is taken to recents; on failure
     * (the task is then cancelled) an error dialog is shown.
     */
    private class RemoveTask extends AsyncTask<Void, Void, Boolean> {
        private final String mToken;
        private final String mId;
        private final boolean mDelete;
        private final Context mContext;

        RemoveTask(String token, String id, boolean delete, Context context) {
            mToken = token;
            mId = id;
            mDelete = delete;
            mContext = context;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                return UserClasses.removeClass(mToken, mId, mDelete);
            } catch (SbException e) {
                Log.e(TAG, "Error removing class:", e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean removed) {
            if (removed) {
                activityHelper.showRecents(getActivity());
                activityHelper.refreshClassesInterests(getActivity());
            } else {
                showErrorDialog(mContext, R.string.remove_class_error);
            }
        }
    }

    /**
     * Takes the class or folder out of the archive and opens it again.
     */
    private class UnarchiveTask extends AsyncTask<Void, Void, Boolean> {
        private final String mToken;
        private final String mId;
        private final Context mContext;

        UnarchiveTask(String token, String id, Context context) {
            mToken = token;
            mId = id;
            mContext = context;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                UserClasses.unarchiveClass(mToken, mId);
                return true;
            } catch (SbException e) {
                Log.e(TAG, "Error unarchiving class:", e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean unarchived) {
            if (unarchived) {
                activityHelper.refreshClassesInterests(getActivity());
                // The reopened screen reads the status to choose its menu.
                if (mFolderContentNode != null) {
                    mFolderContentNode.setStatus(FolderStatusEnum.CURRENT);
                }
                reopen();
            } else {
                showErrorDialog(mContext, R.string.unarchive_class_error);
            }
        }
    }
}
