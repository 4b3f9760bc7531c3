/*
 * Shows each classmate as a list row with a display name and a picture, and reuses inflated rows
 * through a holder kept in the view tag. Pictures load through the Universal Image Loader
 * singleton, from the user's picture link when one is set and otherwise from a bundled drawable.
 */
package com.calnorel.ui.network.classmates;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sb.data.client.user.UserDisplay;
import com.calnorel.R;
import com.calnorel.util.StringUtils;

import java.util.List;

public class ClassmatesAdapter extends ArrayAdapter<UserDisplay> {

    /**
     * Caches the picture and name views of one row so recycled rows skip the lookups.
     */
    private static class ViewHolder {
        public final RelativeLayout rootView;
        public final ImageView imageViewClassmate;
        public final TextView name;

        private ViewHolder(RelativeLayout rootView, ImageView imageViewClassmate, TextView name) {
            this.rootView = rootView;
            this.imageViewClassmate = imageViewClassmate;
            this.name = name;
        }

        public static ViewHolder create(RelativeLayout rootView) {
            ImageView imageViewClassmate = (ImageView) rootView.findViewById(R.id.imageview_classmate);
            TextView name = (TextView) rootView.findViewById(R.id.name);
            return new ViewHolder(rootView, imageViewClassmate, name);
        }
    }

    public ClassmatesAdapter(Context context, List<UserDisplay> classmatesUserDisplayList) {
        super(context, R.layout.listview_item_classmate, classmatesUserDisplayList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.listview_item_classmate, null);
            // The cast requires the classmate row layout to have a RelativeLayout as its root.
            viewHolder = ViewHolder.create((RelativeLayout) convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        UserDisplay user = getItem(position);
        viewHolder.name.setText(user.getDisplayName());
        // When getPicLink has text, the image is loaded from getPicLinkWithOnboardingDefaultValue
        // rather than from getPicLink itself.
        if (!StringUtils.isNullOrEmpty(user.getPicLink())) {
            ImageLoader.getInstance().displayImage(user.getPicLinkWithOnboardingDefaultValue(),
                    viewHolder.imageViewClassmate);
        } else {
            ImageLoader.getInstance().displayImage("drawable://" + R.drawable.user, viewHolder.imageViewClassmate);
        }
        return viewHolder.rootView;
    }
}
