/*
 * Fills the rows of a mixed search-result list for the base adapter, using the material
 * search-result layout. Only DocumentDisplay items are bound here. For a document the row shows
 * its name, its size text, a date and an icon chosen from its type. Any other item makes the
 * method return false without touching the holder.
 */
package com.calnorel.ui.search;

import android.content.Context;

import com.sb.data.client.document.DocumentDisplay;
import com.calnorel.R;
import com.calnorel.util.DateUtils;
import com.calnorel.util.ImageUtils;
import com.calnorel.util.StringUtils;

import java.util.List;

class AllSearchResultRecycAdapter extends SearchResultBaseAdapter {

    AllSearchResultRecycAdapter(final Context context, final List<Object> results) {
        super(context, results);
    }

    @Override
    protected int getSearchResultLayout() {
        return R.layout.listview_item_searchresult_material;
    }

    @Override
    protected boolean setSearchResultView(final Object item, final SearchResultBaseAdapter.ViewHolder holder, final int position) {
        if (item instanceof DocumentDisplay) {
            DocumentDisplay document = (DocumentDisplay)item;
            holder.titleText.setText(document.getName());
            holder.descriptionText1.setText(StringUtils.getSizeString(document));
            // The last-updated date is preferred, then the created date. If both are null the
            // second description line is set to an empty string.
            String modified = "";
            if (document.getUpdatedOn() != null) {
                modified = DateUtils.formatSimpleDate(document.getUpdatedOn());
            } else if (document.getCreatedOn() != null) {
                modified = DateUtils.formatSimpleDate(document.getCreatedOn());
            }
            holder.descriptionText2.setText(modified);

            // The icon depends on the document's type and sub-type, and also on the id from its
            // document key.
            int iconId = ImageUtils.getDocumentIconId(document.getType(), document.getSubType(),
                    document.getDocumentKey().getId());
            holder.image.setImageResource(iconId);
            return true;
        }
        return false;
    }
}
