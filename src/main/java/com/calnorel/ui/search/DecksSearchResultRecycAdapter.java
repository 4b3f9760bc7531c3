/*
 * Fills search-result rows for documents (DocumentDisplay) in a RecyclerView. The superclass calls
 * setSearchResultView for each row, and this class returns false for any other type. Each row
 * shows the document name, its network and class, its size, and its creator's name. The creator's
 * avatar is either a round picture loaded with Glide or the creator's initials on a grey circle.
 */
package com.calnorel.ui.search;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.sb.data.client.document.DocumentDisplay;
import com.calnorel.R;
import com.calnorel.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.List;

class DecksSearchResultRecycAdapter extends SearchResultBaseAdapter {

    /**
     * Held weakly so the adapter does not keep the fragment alive; picture loading happens only
     * while the fragment still exists.
     */
    private WeakReference<Fragment> fragment;

    DecksSearchResultRecycAdapter(Context context, Fragment fragment, List<Object> items) {
        super(context, items);
        this.fragment = new WeakReference<>(fragment);
    }

    /*
     * Layout used for each deck result row
     */
    @Override
    protected int getSearchResultLayout() {
        return R.layout.recyc_item_searchresult_material;
    }

    /*
     * Populates an item view (specced by the passed in view) with data
     * returns true if data was able to be populated
     */
    @Override
    protected boolean setSearchResultView(Object object, ViewHolder viewHolder, int position) {
        // Stays false for anything that is not a DocumentDisplay, so the caller can blank the row.
        boolean viewSet = false;

        if (object instanceof DocumentDisplay) {
            DocumentDisplay display = (DocumentDisplay) object;
            viewHolder.titleText.setText(display.getName());
            if (display.getNetworkName() != null) {
                viewHolder.titleText2.setText(display.getNetworkName());
            }
            else {
                viewHolder.titleText2.setText("");
            }

            // With a class, descriptionText1 shows the class's short name and descriptionText2
            // prefixes the size with a bullet as a separator. Without a class, the size stands
            // alone and the class slot is cleared.
            if ((display.getOriginalGroup() != null) && (display.getOriginalGroup().getFamily() != null)) {
                viewHolder.descriptionText1.setText(display.getOriginalGroup().getFamily().getShortName());
                viewHolder.descriptionText2.setText(" \u2022 " + StringUtils.getSizeString(display));
            }
            else {
                viewHolder.descriptionText1.setText("");
                viewHolder.descriptionText2.setText(StringUtils.getSizeString(display));
            }

            if (display.getCreator() != null) {
                String userFI = display.getCreator().getFirstName();
                String userLI = display.getCreator().getLastName();

                // Missing name parts become empty strings, so the concatenation and initials below
                // never contain "null".
                if (userFI == null) {
                    userFI = "";
                }
                if (userLI == null) {
                    userLI = "";
                }

                viewHolder.secondItemText1.setText(userFI + " " + userLI);

                // A picture is loaded only while the fragment still exists and the creator has a
                // non-empty picture link. The initials are made INVISIBLE rather than GONE, so the
                // layout keeps their space.
                if (fragment.get() != null && !StringUtils.isNullOrEmpty(display.getCreator().getPicLink())) {
                    String loadUrl = display.getCreator().getPicLink();
                    viewHolder.initialsText.setVisibility(View.INVISIBLE);
                    Glide.with(fragment.get())
                            .load(loadUrl)
                            .apply(RequestOptions.circleCropTransform())
                            .into(viewHolder.image);
                } else {
                    // no picture: show the creator's initials on a grey circle
                    viewHolder.initialsText.setVisibility(View.VISIBLE);
                    // Clears any Glide request still pending on this recycled image, so an earlier
                    // row's picture cannot land over the grey circle.
                    Glide.with(viewHolder.image).clear(viewHolder.image);
                    viewHolder.image.setImageResource(R.drawable.circle_grey);
                    // Keeps the first letter of each name part. For example, "ada" and "lovelace"
                    // give "AL", and an empty first name gives just "L".
                    if (!StringUtils.isNullOrEmpty(userFI) && userFI.length() > 0) {
                        userFI = userFI.substring(0, 1);
                    }
                    if (!StringUtils.isNullOrEmpty(userLI) && userLI.length() > 0) {
                        userLI = userLI.substring(0, 1);
                    }

                    String initialText = userFI.toUpperCase() + userLI.toUpperCase();
                    viewHolder.initialsText.setText(initialText);
                }

            }
            else {
                // With no creator, the name, initials and image are all blanked so nothing carries
                // over from a recycled row.
                viewHolder.secondItemText1.setText("");
                viewHolder.initialsText.setText("");
                Glide.with(viewHolder.image).clear(viewHolder.image);
                viewHolder.image.setImageDrawable(null);
            }

            viewSet = true;
        }

        return viewSet;
    }
}
