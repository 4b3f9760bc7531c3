/*
 * Binds class-materials results, which may be either documents (DocumentDisplay) or folders
 * (FolderDisplayV2), into the same row layout. A document shows its name, a creator line with the
 * size, and an avatar that is either a Glide-loaded picture or the creator's initials. A folder
 * hides the avatar views and shows how many materials it holds. Because both kinds share one
 * holder, each branch sets the avatar views' visibility itself.
 */
package com.calnorel.ui.search;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.sb.data.client.document.DocumentDisplay;
import com.sb.data.client.document.storage.FolderDisplayV2;
import com.calnorel.R;
import com.calnorel.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Adapter for Class Materials section under Class results screen
 */
public class ClassMaterialsRecycAdapter extends ClassResultsBaseAdapter {

    private static final String TAG = ClassMaterialsRecycAdapter.class.getSimpleName();

    /**
     * Held weakly so the adapter does not keep the fragment alive. Picture loading falls back to
     * initials once get() returns null.
     */
    private WeakReference<Fragment> fragment;

	public ClassMaterialsRecycAdapter(final Context context, Fragment fragment, final List<Object> list) {
		super(context, list);
		this.fragment = new WeakReference<>(fragment);
	}
	
	@Override
	protected int getSearchResultLayout() {
		return R.layout.recyc_item_class_materials;
	}

	@Override
	protected boolean setSearchResultView(Object resultItem, final ViewHolder holder, final int position) {
		boolean success = false;
		if (resultItem instanceof DocumentDisplay) {

			DocumentDisplay document = (DocumentDisplay) resultItem;

			// Visibility is restored here because the folder branch sets these views GONE, and the
			// holder may have shown a folder before.
			holder.image.setVisibility(View.VISIBLE);
			holder.initialsText.setVisibility(View.VISIBLE);

            holder.titleText.setText(document.getName());

			// With no creator, the subtitle, picture and initials are all blanked and the grey
			// circle is shown.
			if (document.getCreator() == null) {
				holder.secondItemText1.setText("");
				Glide.with(holder.image).clear(holder.image);
				holder.image.setImageResource(R.drawable.circle_grey);
				holder.initialsText.setText("");
			} else {
				String userFI = document.getCreator().getFirstName();
				String userLI = document.getCreator().getLastName();

				// Null names become empty, so a creator with no last name reads "Ana  • " followed
				// by the size string.
				userFI = (userFI == null) ? "" : userFI;
				userLI = (userLI == null) ? "" : userLI;

				holder.secondItemText1.setText(
					userFI + " " + userLI + " \u2022 " + StringUtils.getSizeString(document));

				//load pic or initials
				if (fragment.get() == null ||  StringUtils.isNullOrEmpty(document.getCreator().getPicLink())) {
					// if no pic link, show grey circle with first and last name initials
					holder.initialsText.setVisibility(View.VISIBLE);
					// Clearing cancels any pending Glide load, so a picture from an earlier item
					// cannot replace the grey circle.
					Glide.with(holder.image).clear(holder.image);
					holder.image.setImageResource(R.drawable.circle_grey);

					// Empty names are skipped, and other names shrink to their first letter, so
					// "ana" and "lee" give "AL".
					if (StringUtils.isNullOrEmpty(userFI)) {
						// continue
					} else if (userFI.length() > 0) {
						userFI = userFI.substring(0, 1);
					}

					if (StringUtils.isNullOrEmpty(userLI)) {
						// continue
					} else if (userLI.length() > 0) {
						userLI = userLI.substring(0, 1);
					}

					String initials = userFI.toUpperCase() + userLI.toUpperCase();
					holder.initialsText.setText(initials);
				} else {
					// The picture is loaded only when the fragment is alive and the link is
					// non-empty. The initials stay INVISIBLE to keep their space.
					String loadUrl = document.getCreator().getPicLink();
					holder.initialsText.setVisibility(View.INVISIBLE);

					Glide.with(fragment.get())
							.load(loadUrl)
							.apply(RequestOptions.circleCropTransform())
							.into(holder.image);
				}
			}
			success = true;
		} else if (resultItem instanceof FolderDisplayV2) {

			FolderDisplayV2 folderDisplayV2 = (FolderDisplayV2) resultItem;

			// Folders show no avatar, and GONE also frees the space the image would take.
			holder.image.setVisibility(View.GONE);
			holder.initialsText.setVisibility(View.GONE);

			holder.titleText.setText(folderDisplayV2.getName());
			// A size of 5 reads "5 materials", and a null size leaves the subtitle empty.
			if (folderDisplayV2.getSize() != null) {
				holder.secondItemText1.setText(Integer.toString(folderDisplayV2.getSize()) + " materials");
			} else {
				holder.secondItemText1.setText("");
			}
			success = true;
		}
		// False for any item that is neither a document nor a folder.
		return success;
	}
	
	
}
