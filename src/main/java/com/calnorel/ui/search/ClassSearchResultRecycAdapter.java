package com.calnorel.ui.search;

import android.content.Context;

import com.sb.data.client.network.structure.FamilyDisplay;
import com.calnorel.R;
import com.calnorel.util.StringUtils;

import java.util.List;

/**
 * Adapter for class results screen (RecyclerView) of search
 */
public class ClassSearchResultRecycAdapter extends SearchResultBaseAdapter {

    public ClassSearchResultRecycAdapter(Context context, List<Object> items) {
        super(context, items);
    }

    /*
     * Layout used for each class result row
     */
    @Override
    protected int getSearchResultLayout() {
        return R.layout.recyc_item_searchresult_class;
    }

    /*
     * Populates an item view (specced by the passed in view) with data
     * returns true if data was able to be populated
     */
    @Override
    protected boolean setSearchResultView(Object object, ViewHolder viewHolder, int position) {
        // Only FamilyDisplay is rendered. A null name or network leaves that field as it was, yet
        // the row still counts as set.
        boolean viewSet = false;

        if (object instanceof FamilyDisplay) {
            FamilyDisplay display = (FamilyDisplay) object;
            if (display.getFullName() != null) {
                viewHolder.titleText.setText(StringUtils.titleCase(display.getFullName()));
            }

            if (display.getNetwork() != null) {
                viewHolder.descriptionText1.setText(display.getNetwork().getName());
            }

            viewSet = true;
        }

        return viewSet;
    }
}
