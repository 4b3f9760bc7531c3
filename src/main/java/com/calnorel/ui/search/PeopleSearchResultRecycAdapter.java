/*
 * Fills search-result rows for people (UserSearchContainer) in a RecyclerView. The superclass
 * calls setSearchResultView for each row, and this class returns false for any other type. A row
 * shows the person's display name, the default network when it has one, and an avatar. The avatar
 * is either a round picture loaded with Glide, done only while the weakly held fragment still
 * exists, or the person's initials on a grey circle.
 */
package com.calnorel.ui.search;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.sb.data.client.user.UserSearchContainer;
import com.calnorel.R;
import com.calnorel.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.List;

class PeopleSearchResultRecycAdapter extends SearchResultBaseAdapter {

    /**
     * Weak reference so the adapter does not keep the fragment alive; when it has been collected,
     * rows fall back to initials.
     */
    private WeakReference<Fragment> fragment;

    public PeopleSearchResultRecycAdapter(Context context, Fragment fragment, List<Object> items) {
        super(context, items);
        this.fragment = new WeakReference<>(fragment);
    }

    /*
     * Layout used for each people result row
     */
    @Override
    protected int getSearchResultLayout() {
        return R.layout.recyc_item_searchresult_classmate;
    }

    /*
     * Populates an item view (specced by the passed in view) with data
     * returns true if data was able to be populated
     */
    @Override
    protected boolean setSearchResultView(Object object, ViewHolder viewHolder, int position) {
        boolean viewSet = false;

        // Any other object type returns false, leaving the caller to blank the row.
        if (object instanceof UserSearchContainer) {
            UserSearchContainer display = (UserSearchContainer) object;

            viewHolder.titleText.setText(display.getDisplayName());
            // The network line is hidden with GONE when empty, so the name takes up the freed
            // space.
            if (!StringUtils.isNullOrEmpty(display.getDefaultNetworkName())) {
                viewHolder.descriptionText1.setText(display.getDefaultNetworkName());
                viewHolder.descriptionText1.setVisibility(View.VISIBLE);
            }
            else {
                viewHolder.descriptionText1.setText("");
                viewHolder.descriptionText1.setVisibility(View.GONE);
            }

            String loadUrl = display.getPicLink();
            // A picture is used only when the fragment still exists and the link is non-empty; the
            // initials are cleared and made invisible so they do not overlay the picture.
            if (fragment.get() != null && !StringUtils.isNullOrEmpty(loadUrl)) {
                viewHolder.initialsText.setText("");
                viewHolder.initialsText.setVisibility(View.INVISIBLE);
                Glide.with(fragment.get())
                        .load(loadUrl)
                        .apply(RequestOptions.circleCropTransform())
                        .into(viewHolder.image);
            } else {
                // no picture: show the user's initials on a grey circle
                viewHolder.initialsText.setVisibility(View.VISIBLE);
                // Cancels any Glide request still pending on this recycled image before the grey
                // circle is set.
                Glide.with(viewHolder.image).clear(viewHolder.image);
                viewHolder.image.setImageResource(R.drawable.circle_grey);
                String userFI = display.getFirstName();
                String userLI = display.getLastName();

                // A null or empty name part becomes "", so the initials never contain "null". For
                // example, "grace" with no last name gives "G".
                if (!StringUtils.isNullOrEmpty(userFI) && userFI.length() > 0) {
                    userFI = userFI.substring(0, 1);
                } else {
                    userFI = "";
                }
                if (!StringUtils.isNullOrEmpty(userLI) && userLI.length() > 0) {
                    userLI = userLI.substring(0, 1);
                } else {
                    userLI = "";
                }

                String initialText = userFI.toUpperCase() + userLI.toUpperCase();
                viewHolder.initialsText.setText(initialText);
            }

            viewSet = true;
        }

        return viewSet;
    }
}
