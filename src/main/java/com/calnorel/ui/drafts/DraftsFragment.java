/*
 * Shows the user's draft content nodes as a list, building on the folder list behaviour of
 * AbstractFolderFragment. Each time the view is created it calls forceRefresh, and onCreateLoader
 * supplies a DraftsLoader, built with the stored token, for loader id 0. When a load finishes, the
 * number of drafts is saved to preferences before the result goes to the parent. updateContent
 * hands a non-empty list to the parent; a null or empty list instead opens the recents screen.
 */
package com.calnorel.ui.drafts;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.sb.data.client.ContentNode;
import com.calnorel.R;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;
import com.calnorel.loader.DraftsLoader;
import com.calnorel.loader.SbLoaderResult;
import com.calnorel.ui.activity.SbActivityHelper;
import com.calnorel.ui.backpack.AbstractFolderFragment;
import com.calnorel.util.PreferenceUtils;

import java.util.List;

public class DraftsFragment extends AbstractFolderFragment {
	@SuppressWarnings("unused")
	private static String TAG = DraftsFragment.class.getSimpleName();

	/**
	 * Size of the data list from the latest load that returned data, saved through
	 * PreferenceUtils.
	 */
	private int draftsCount = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title = getString(R.string.drafts);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// The drafts menu is inflated after the parent has added its items, so both sets of items
		// appear.
		inflater.inflate(R.menu.drafts_contribute, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		
		switch(item.getItemId()) {

		// Refresh logs an analytics event, then reloads; returning true keeps the parent from also
		// handling the item.
		case R.id.refresh:
			trackEvent(EventCategory.BACKPACK_VIEW, EventAction.MENU_ITEM_CLICK, "refresh");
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
	protected void updateContent(List<ContentNode> contentList) {
		// A null or empty list is not passed to the parent.
		if ((null != contentList) && !contentList.isEmpty()) {
			super.updateContent(contentList);
		}
		else {
			// The Handler is bound to the current thread's looper, so showRecents runs after the
			// current call returns instead of inside this content update.
			Handler handler = new Handler();
			
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					SbActivityHelper.getInstance().showRecents(DraftsFragment.this.getActivity());
				}
			});
		}
			
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setEmptyText(getString(R.string.empty_drafts));

		// A null divider removes the lines between rows.
		getListView().setDivider(null);
		
		// Reloads every time the view is created, not only on first creation.
		forceRefresh();
	}

	@Override
	public Loader<SbLoaderResult<List<ContentNode>>> onCreateLoader(int id, Bundle args) {
		// The parent's loader is discarded; only id 0 builds a loader here, and any other id
		// returns null.
		super.onCreateLoader(id, args);

		Loader<SbLoaderResult<List<ContentNode>>> loader = null;
		
		if (id == 0) {
			loader = new DraftsLoader(getActivity(), PreferenceUtils.getToken());
		}

		return loader;
	}

	@Override
	public void onLoadFinished(Loader<SbLoaderResult<List<ContentNode>>> objectLoader, SbLoaderResult<List<ContentNode>> result) {
		// A null result or null data leaves the saved count unchanged, while an empty list saves
		// 0; the parent is called in every case.
		if (result != null && result.getData() != null)
		{
			draftsCount = result.getData().size();
			PreferenceUtils.saveDraftsCount(draftsCount);
		}
		super.onLoadFinished(objectLoader, result);
	}
}
