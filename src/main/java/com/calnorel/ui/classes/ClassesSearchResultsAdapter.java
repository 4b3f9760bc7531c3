/*
 * Supplies the classes result layout to the shared search result adapter. A row counts as bound
 * only when its object is a GroupSearchResult, and no view fields are filled here.
 */
package com.calnorel.ui.classes;

import android.content.Context;

import com.sb.data.client.search.GroupSearchResult;
import com.calnorel.R;
import com.calnorel.ui.search.SearchResultAdapter;

import java.util.List;

public class ClassesSearchResultsAdapter extends SearchResultAdapter {

    public ClassesSearchResultsAdapter(Context context, List<Object> resultList) {
        super(context, resultList);
    }

    @Override
    protected int getSearchResultLayout() {
        return R.layout.listview_item_searchresult_classes;
    }

    @Override
    protected boolean setSearchResultView(Object object, SearchResultAdapter.ViewHolder viewHolder) {
        boolean bound = false;

        // Any other type, and null, which fails instanceof, is reported as not bound.
        if (object instanceof GroupSearchResult) {
            bound = true;
        }

        return bound;
    }
}
