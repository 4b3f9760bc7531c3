/*
 * Binds each GroupUserProfile in the supplied list to one list row, reusing recycled rows through
 * a ViewHolder kept in the row's tag. getView inflates the row layout only when no recycled view
 * is passed in. It then puts the profile's unique title in the first text view and its group's
 * name in the second, and blanks either one when it is null or empty.
 */
package com.calnorel.ui.classmate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sb.data.client.network.structure.GroupUserProfile;
import com.calnorel.R;
import com.calnorel.util.StringUtils;

import java.util.List;

/**
 * Adapter for displaying a classmate's classes.
 */
public class ClassAdapter extends ArrayAdapter<GroupUserProfile> {

    /**
     * The layout id given to super is the same one getView inflates. ArrayAdapter holds this list,
     * so the caller can change it and call notifyDataSetChanged to redraw the rows.
     */
    public ClassAdapter(Context context, List<GroupUserProfile> classList) {
        super(context, R.layout.listview_item_classmate_class, classList);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext())
                    .inflate(R.layout.listview_item_classmate_class, null);
            viewHolder = ViewHolder.create(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final GroupUserProfile group = getItem(position);
        // Text is set in both branches because a recycled row still carries the previous item's
        // text.
        if (!StringUtils.isNullOrEmpty(group.getUniqueTitle()) )
            viewHolder.name.setText(group.getUniqueTitle());
        else
            viewHolder.name.setText("");
        if (!StringUtils.isNullOrEmpty(group.getGroup().getName()) )
            viewHolder.instructorName.setText(group.getGroup().getName() );
        else
            viewHolder.instructorName.setText("");
        return viewHolder.rootView;
    }

    /**
     * Caches the two text views found under the standard android.R.id.text1 and text2 ids, so
     * findViewById runs once per inflated row rather than on every bind.
     */
    private static class ViewHolder {
        public final View rootView;
        public final TextView name;
        public final TextView instructorName;

        private ViewHolder(View rootView, TextView name, TextView instructorName) {
            this.rootView = rootView;
            this.name = name;
            this.instructorName = instructorName;


        }

        public static ViewHolder create(View rootView) {
            final TextView name = (TextView) rootView.findViewById(android.R.id.text1);
            final TextView instructorName = (TextView) rootView.findViewById(android.R.id.text2);

            return new ViewHolder(rootView, name, instructorName);
        }
    }
}
