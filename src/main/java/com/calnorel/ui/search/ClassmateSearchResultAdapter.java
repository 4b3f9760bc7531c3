/*
 * Gives the shared search result adapter its classmate row layout and binding. A user result shows
 * the display name, blank description lines and an avatar loaded through ImageLoader. Any other
 * object is left untouched and reported as false.
 */
package com.calnorel.ui.search;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sb.data.client.user.UserSearchContainer;
import com.calnorel.R;
import com.calnorel.util.StringUtils;

import java.util.List;

public class ClassmateSearchResultAdapter extends SearchResultAdapter {

    public ClassmateSearchResultAdapter(Context context, List<Object> resultList) {
        super(context, resultList);
    }

    @Override
    protected int getSearchResultLayout() {
        return R.layout.listview_item_searchresult_classmate;
    }

    @Override
    protected boolean setSearchResultView(final Object object, final ViewHolder viewHolder) {
        boolean isUserResult = true;
        if (object instanceof UserSearchContainer) {
            final UserSearchContainer user = (UserSearchContainer) object;

            viewHolder.titleText.setText(user.getDisplayName());
            // Blanked explicitly so a recycled row does not keep text from an earlier result.
            viewHolder.descriptionText1.setText("");
            viewHolder.descriptionText2.setText("");

            if (!StringUtils.isNullOrEmpty(user.getPicLink())){
                ImageLoader.getInstance().displayImage(user.getPicLink(), viewHolder.image);
                viewHolder.image.setTag(true);
            }else {
                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.user, viewHolder.image);
            }
        }else{
            isUserResult = false;
        }
        return isUserResult;
    }
}
