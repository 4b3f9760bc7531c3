/*
 * Shows the user's archive as a list of content nodes, reusing the folder list, menus and loading
 * flow of AbstractFolderFragment. The title is set in onCreate so that the base onCreateView can
 * pass it to the action bar. Loader id 0 builds an ArchiveLoader from the stored token, and the
 * base class shows its result. A refresh menu item and each view creation restart that loader
 * through forceRefresh.
 */
package com.calnorel.ui.archive;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.sb.data.client.ContentNode;
import com.sb.data.client.document.storage.FolderContentNode;
import com.calnorel.R;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;
import com.calnorel.loader.ArchiveLoader;
import com.calnorel.loader.SbLoaderResult;
import com.calnorel.ui.backpack.AbstractFolderFragment;
import com.calnorel.util.PreferenceUtils;

import java.util.List;

public class ArchiveFragment extends AbstractFolderFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before the base onCreateView, which hands this title to initAdapters, so
        // the action bar shows the archive name.
        title = getString(R.string.archive);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.archive_contribute, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            // Logs an analytics event, then reloads. Any other id, including the base class's
            // study and add items, is passed to the superclass.
            case R.id.refresh:
                trackEvent(EventCategory.BACKPACK_VIEW, EventAction.MENU_ITEM_CLICK, "refresh_archive");
                forceRefresh();
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        ContentNode item = content.get(position);
        if (item instanceof FolderContentNode) {
            // Unlike the base class, which always passes false as the last argument, this passes
            // whether the node's container type is FOLDER.
            boolean isFolderContainer = item.getContainerType() == ContentNode.CONTAINER_TYPE.FOLDER;
            activityHelper.openFolder(getActivity(), (FolderContentNode)item, true, false, isFolderContainer);
        } else {
            super.onListItemClick(l, v, position, id);
        }
    }

    @Override
    protected void updateContent(List<ContentNode> data) {
        super.updateContent(data);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setEmptyText(getString(R.string.empty_archive));
        // Reloads every time the view is created, so returning to the archive fetches its data
        // again rather than only showing the retained list.
        forceRefresh();
    }

    @Override
    public Loader<SbLoaderResult<List<ContentNode>>> onCreateLoader(int id, Bundle args) {
        // The base call is made only for its side effect, which hides the list or shows a spinner.
        // Its null return is discarded.
        super.onCreateLoader(id, args);

        Loader<SbLoaderResult<List<ContentNode>>> result = null;

        // Only id 0 gets a loader. The token is read when the loader is created. Any other id
        // returns null.
        if (id == 0) {
            result = (new ArchiveLoader(getActivity(), PreferenceUtils.getToken()));
        }

        return result;
    }

    @Override
    public void onLoadFinished(Loader<SbLoaderResult<List<ContentNode>>> objectLoader, SbLoaderResult<List<ContentNode>> result) {
        super.onLoadFinished(objectLoader, result);
    }
}
