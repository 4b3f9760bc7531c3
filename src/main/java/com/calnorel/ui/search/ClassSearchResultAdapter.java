package com.calnorel.ui.search;

import android.content.Context;

import com.sb.data.client.network.structure.FamilyDisplay;
import com.calnorel.R;
import com.calnorel.util.StringUtils;

import java.util.List;

/**
 * Adapter for results screen (ListView) of search
 */
public class ClassSearchResultAdapter extends SearchResultAdapter {

    public ClassSearchResultAdapter(Context context, List<Object> items) {
        super(context, items);
    }

    /*
     * Layout used for each class result row
     */
    @Override
    protected int getSearchResultLayout() {
        // Row layout used for class, deck and people view types.
        return R.layout.listview_item_searchresult_class;
    }

    /*
     * Populates an item view (specced by the passed in view) with data
     * returns true if data was able to be populated
     */
    @Override
    protected boolean setSearchResultView(Object object, ViewHolder viewHolder) {
        // Only FamilyDisplay is rendered: title-cased name, classmate count and the group names.
        // Any other object returns false.
        boolean viewSet = false;

        if (object instanceof FamilyDisplay) {
            FamilyDisplay display = (FamilyDisplay) object;
            viewHolder.titleText.setText(StringUtils.titleCase(display.getFullName()));
            viewHolder.descriptionText1.setText(String.format("Classmates: %d", display.getSize()));

            StringBuilder classInfoString = new StringBuilder();
            // A separator goes only between names, so two groups give "A, B" and no groups leave
            // the text empty.
            for (String groupName : display.getGroupNames()) {
                if (classInfoString.length() > 0) {
                    classInfoString.append(", ");
                }
                classInfoString.append(StringUtils.titleCase(groupName));
            }
            viewHolder.descriptionText2.setText(classInfoString.toString());

            viewHolder.image.setImageResource(R.drawable.ic_save_to_class_wide);

            viewSet = true;
        }

        return viewSet;
    }
}
