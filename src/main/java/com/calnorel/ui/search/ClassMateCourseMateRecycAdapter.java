/*
 * Binds UserDisplayV2 items into class-mate rows. Each row shows the full name as its title, hides
 * the description, and shows either a circle-cropped profile picture loaded with Glide through a
 * weakly held fragment or a grey circle with the user's initials.
 */
package com.calnorel.ui.search;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.sb.data.client.user.UserDisplayV2;
import com.calnorel.R;
import com.calnorel.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Adapter to be used in the Class Mate > Course matches section of Class Results screen
 */
public class ClassMateCourseMateRecycAdapter extends ClassResultsBaseAdapter {

    private static final String TAG = ClassMateCourseMateRecycAdapter.class.getSimpleName();
	/**
	 * Held weakly so the adapter does not keep the fragment alive. Glide is used with it only
	 * while get() is non-null.
	 */
	private WeakReference<Fragment> fragment;

	public ClassMateCourseMateRecycAdapter(final Context context, Fragment fragment, final List<Object> list) {
		super(context, list);
		this.fragment = new WeakReference<>(fragment);
	}

	@Override
	protected int getSearchResultLayout() {
		return R.layout.recyc_item_class_classmate;
	}

	@Override
	protected boolean setSearchResultView(Object resultItem, final ViewHolder holder, final int position) {
		boolean success = false;
		if (resultItem instanceof UserDisplayV2) {

			UserDisplayV2 user = (UserDisplayV2) resultItem;

			holder.titleText.setText(user.getFirstName() + " " + user.getLastName() );
			holder.descriptionText1.setText("");

            // The description is both emptied and hidden, so this row layout shows only the name
            // and the avatar.
            holder.descriptionText1.setVisibility(View.GONE);

			//load pic or initials
			String loadUrl = user.getPicLink();
			// Initials are used when the fragment has been collected or the user has no picture
			// link.
			if (fragment.get() == null || StringUtils.isNullOrEmpty(loadUrl)) {
				holder.initialsText.setVisibility(View.VISIBLE);
				// Clearing cancels any earlier Glide request on this image, so it cannot overwrite
				// the grey circle.
				Glide.with(holder.image).clear(holder.image);
				holder.image.setImageResource(R.drawable.circle_grey);

				// set the initials
				String userFI = user.getFirstName();
				String userLI = user.getLastName();
				// Null or empty names add nothing, and other names contribute their first letter,
				// so "maria" and "ortiz" give "MO".
				if (StringUtils.isNullOrEmpty(userFI)) {
					userFI = "";
				} else if (userFI.length() > 0) {
					userFI = userFI.substring(0, 1);
				}
				if (StringUtils.isNullOrEmpty(userLI)) {
					userLI = "";
				} else if (userLI.length() > 0) {
					userLI = userLI.substring(0, 1);
				}
				String initials = userFI.toUpperCase() + userLI.toUpperCase();
				holder.initialsText.setText(initials);
			} else {
				// Initials are cleared and hidden, while INVISIBLE keeps their space so the
				// picture sits in the same place.
				holder.initialsText.setText("");
				holder.initialsText.setVisibility(View.INVISIBLE);
				Glide.with(fragment.get())
						.load(loadUrl)
						.apply(RequestOptions.circleCropTransform())
						.into(holder.image);
			}
			// Only UserDisplayV2 items report success, and anything else returns false untouched.
			success = true;
		}
		return success;
	}
}
