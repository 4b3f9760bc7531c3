/*
 * Adds a "related materials" tab to a folder's tabbed materials screen and loads that tab's
 * documents through a loader when it is selected. Both the tab and the loading happen only while
 * NetworkReceiver reports the device online. The tab reuses the list, page index and refresh hooks
 * of the parent fragment. Loaded documents are sorted with study guides first and copied into the
 * list that the tab's RelatedMaterialsAdapter shows.
 */
package com.calnorel.ui.network;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;

import com.sb.data.client.document.DocumentBase;
import com.sb.data.client.document.DocumentDisplay;
import com.sb.data.client.network.structure.FolderStatusEnum;
import com.calnorel.R;
import com.calnorel.loader.RelatedMaterialsLoader;
import com.calnorel.loader.SbLoaderCallbacks;
import com.calnorel.loader.SbLoaderResult;
import com.calnorel.network.NetworkReceiver;
import com.calnorel.ui.network.relatedmaterials.RelatedMaterialsAdapter;
import com.calnorel.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InterestFragment extends AbstractTabbedMaterialsFragment {
    private static final String TAG = InterestFragment.class.getSimpleName();

    private RelatedMaterialsLoaderCallbackHandler relatedMaterialsLoaderCallbackHandler;
    private RelatedMaterialsAdapter relatedMaterialsAdapter;
    /**
     * Stays at 0 until initializePagerViews adds the tab while online.
     */
    private int relatedMaterialsIndex;

    private List<DocumentDisplay> relatedMaterialsList;

    private String mFolderName;

    /**
     * The handler is created here if the device is online, otherwise when the pager views are
     * initialized while online.
     */
    public InterestFragment() {
        super();
        if (NetworkReceiver.isOnline()) {
            relatedMaterialsLoaderCallbackHandler = new RelatedMaterialsLoaderCallbackHandler();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            mFolderName = getArguments().getString("FOLDER_NAME");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (NetworkReceiver.isOnline()) {
            // A missing folder node is treated as not archived, so it gets the contribute menu
            // with the study item.
            if (mFolderContentNode == null || mFolderContentNode.getStatus() != FolderStatusEnum.ARCHIVED) {
                inflater.inflate(R.menu.interest_contribute, menu);
                menuStudy = menu.findItem(R.id.study);
                menuStudy.setVisible(hasAPremiumUnlocked);
            } else {
                inflater.inflate(R.menu.class_archived_contribute, menu);
            }
        }
    }

    @Override
    protected void initializePagerViews() {
        super.initializePagerViews();

        if (NetworkReceiver.isOnline()) {
            ClassViewPagerAdapter.ClassPagerViewItem relatedMaterialsViewItem;
            if (relatedMaterialsLoaderCallbackHandler == null) {
                relatedMaterialsLoaderCallbackHandler = new RelatedMaterialsLoaderCallbackHandler();
            }

            relatedMaterialsViewItem = new ClassViewPagerAdapter.ClassPagerViewItem(
                    getResources().getString(R.string.relatedmaterials_viewpager_tab),
                    R.string.relatedmaterials_empty_text);

            // A fresh list is made on each initialization, and the adapter wraps this same list.
            // The loader callback therefore changes what is shown by editing it in place and
            // notifying the adapter.
            relatedMaterialsList = new ArrayList<>();
            relatedMaterialsAdapter = new RelatedMaterialsAdapter(getActivity(), relatedMaterialsList);
            relatedMaterialsViewItem.setAdapter(relatedMaterialsAdapter);

            classPagerViewItemList.add(relatedMaterialsViewItem);

            // Read after the add, so it is the tab's real slot; with two base tabs it would be 2.
            relatedMaterialsIndex = classPagerViewItemList.indexOf(relatedMaterialsViewItem);
        }
    }

    @Override
    protected int getSharedMaterialsIndex() {
        return relatedMaterialsIndex;
    }

    @Override
    protected String getClassOrFolderId() {
        return mFolderId;
    }

    @Override
    protected String getClassOrFolderName() {
        return mFolderName;
    }

    @Override
    protected void reopen() {
        activityHelper.openFolder(getActivity(), mFolderContentNode, true, true, true);
    }

    @Override
    protected void notifySharedMaterialsChanged() {
        relatedMaterialsAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPageSelected(int position, boolean forceUpdate) {
        // A null list means the tab was never added, so the page goes to the parent's handling
        // instead.
        if ((position == relatedMaterialsIndex) && (relatedMaterialsList != null)
                && NetworkReceiver.isOnline()) {
            // Loader id 31 is used only for related materials and is served by this handler.
            startLoader(31, position, relatedMaterialsLoaderCallbackHandler,
                    forceUpdate);
        } else {
            super.onPageSelected(position, forceUpdate);
        }
    }

    @Override
    public String toString() {
        return "InterestFragment{" +
                "mFolderName='" + mFolderName + '\'' +
                '}';
    }

    private class RelatedMaterialsLoaderCallbackHandler implements SbLoaderCallbacks<List<DocumentDisplay>> {
        /**
         * Page index of the last loader created, used in onLoadFinished to find the page to
         * update.
         */
        private int position;

        @Override
        public Loader<SbLoaderResult<List<DocumentDisplay>>> onCreateLoader(int id, Bundle args) {
            // Read from the loader arguments under "VIEWPAGER_POSITION" and saved for
            // onLoadFinished.
            position = args.getInt("VIEWPAGER_POSITION");
            return new RelatedMaterialsLoader(getActivity(), PreferenceUtils.getToken(), mFolderId);
        }

        @Override
        public void onLoadFinished(Loader<SbLoaderResult<List<DocumentDisplay>>> loader,
                                   SbLoaderResult<List<DocumentDisplay>> data) {
            ClassViewPagerAdapter.ClassPagerViewItem pagerViewItem = classPagerViewItemList.get(position);
            // Refreshing stops for every outcome: error, data or neither.
            stopRefreshing(pagerViewItem);

            if (data.getException() != null) {
                // The dialog appears only while the fragment is visible; the error is dropped
                // either way.
                if (isVisible()) {
                    activityHelper.showErrorDialog(getFragmentManager(), data.getException(),
                            "Unable to load related materials.");
                }
                // Clearing the exception on the result object means any later delivery of that
                // same object skips the error branch.
                data.setException(null);
            } else if (data.getData() != null) {
                List<DocumentDisplay> allDocuments = data.getData();
                // Sorts the loader's own list in place before it is copied.
                Collections.sort(allDocuments, DocumentBase.STUDY_GUIDES_ON_TOP);
                relatedMaterialsList.clear();
                // An empty result still clears the list, so the tab shows no documents.
                if (allDocuments.size() > 0) {
                    relatedMaterialsList.addAll(allDocuments);
                }
                relatedMaterialsAdapter.notifyDataSetChanged();
            }
            // Runs even after an error, so the page shows its list or its empty text rather than
            // the spinner.
            pagerViewItem.showListView();
        }

        @Override
        public void onLoaderReset(Loader<SbLoaderResult<List<DocumentDisplay>>> loader) {
            Log.d(TAG, "onLoaderReset: " + loader.toString());
        }
    }


}
