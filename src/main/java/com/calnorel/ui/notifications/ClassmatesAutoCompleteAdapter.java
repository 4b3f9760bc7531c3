/*
 * Supplies classmate suggestions for an autocomplete field by matching typed text against the
 * start of each full name, ignoring case. The constructor keeps a private copy of every classmate,
 * while the list it was given also backs the adapter and is the one that filtering overwrites. The
 * Filter builds a new list of matches in performFiltering, and publishResults copies them into the
 * shown list and notifies the view. Picking a suggestion fills the field with the user's full
 * name.
 */
package com.calnorel.ui.notifications;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sb.data.client.user.UserDisplay;
import com.calnorel.R;
import com.calnorel.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ClassmatesAutoCompleteAdapter extends ArrayAdapter<UserDisplay> implements Filterable {
    private static final String TAG = ClassmatesAutoCompleteAdapter.class.getSimpleName();
    private List<UserDisplay> classmatesFiltered;
    private List<UserDisplay> classmatesAll;

    public ClassmatesAutoCompleteAdapter(Context context, int textViewResourceId, List<UserDisplay> classmatesFiltered) {
        super(context, textViewResourceId, classmatesFiltered);
        this.classmatesFiltered = classmatesFiltered;
        // The copy keeps the full set available after classmatesFiltered has been cleared and
        // refilled by publishResults.
        this.classmatesAll = new ArrayList<>();
        this.classmatesAll.addAll(classmatesFiltered);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        UserDisplay user = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.listview_item_new_message_classmates_autocomplete, parent, false);
            viewHolder = ViewHolder.create((RelativeLayout) convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A null item leaves the text as the recycled row last had it.
        if (user != null) {
            viewHolder.text.setText(user.getFullName());
        }
        return viewHolder.rootView;
    }//End OF getView()

    private static class ViewHolder {
        public final RelativeLayout rootView;
        public final TextView text;

        private ViewHolder(RelativeLayout rootView, TextView text) {
            this.rootView = rootView;
            this.text = text;
        }

        public static ViewHolder create(RelativeLayout rootView) {
            TextView text = (TextView) rootView.findViewById(R.id.text);
            return new ViewHolder(rootView, text);
        }
    }

    @Override
    public Filter getFilter() {
        // convertResultToString makes a chosen suggestion put the user's full name in the field
        // instead of the object's toString.
        return new Filter() {
            //For to autofill AutoComplete
            @Override
            public String convertResultToString(Object resultValue) {
                return ((UserDisplay) resultValue).getFullName();
            }

            // Last non-empty constraint that was filtered. A longer query starting with it narrows
            // the previous matches instead of scanning every classmate. This state lives in the
            // Filter instance, and getFilter builds a new instance on each call.
            private CharSequence currentConstraint;

            // The matches for currentConstraint, touched only by the filtering thread.
            private List<UserDisplay> currentMatches;

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // For a null or empty constraint, values stays null, so publishResults leaves the
                // shown list as it was.
                if (constraint != null && constraint.length() > 0) {
                    Log.d(TAG, "performFiltering: " + constraint.toString());
                    String constraintLowerCase = constraint.toString().toLowerCase();
                    List<UserDisplay> matches;
                    // Narrowing works because any name starting with the longer text also starts
                    // with its prefix. After "an" matched "Anna Lee" and "Andy Roe", typing "ann"
                    // rechecks only those two and drops "Andy Roe". This prefix test compares the
                    // raw text, so a change only in letter case, such as "an" to "An", falls back
                    // to a full scan.
                    if (currentConstraint != null && constraint.toString().startsWith(currentConstraint.toString())) {
                        // Copied so that removals do not alter the list handed out in the previous
                        // results.
                        matches = new ArrayList<>(currentMatches);
                        for (int i = 0; i < matches.size(); i++) {
                            if (!matches.get(i).getFullName().toLowerCase().startsWith(constraintLowerCase)) {
                                Log.d(TAG, "remove " + matches.get(i).getFullName());
                                matches.remove(i);
                                // Stepping back after a removal keeps the element that shifted
                                // into index i from being skipped.
                                i--;
                            }
                        }
                    } else {
                        matches = new ArrayList<>();
                        // Full scan of every classmate when there is no earlier constraint to
                        // build on.
                        for (UserDisplay classmate : classmatesAll) {
                            if (classmate.getFullName().toLowerCase().startsWith(constraintLowerCase)) {
                                matches.add(classmate);
                                Log.d(TAG, "add " + classmate.getFullName());
                            }
                        }
                    }
                    // Remembered only after a non-empty constraint, so the next query can be
                    // checked against it.
                    currentConstraint = constraint;
                    currentMatches = matches;
                    // values is a new list; the shown list is updated from it on the UI thread.
                    filterResults.values = matches;
                    filterResults.count = matches.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                Log.d(TAG, "publishResults: " + results);
                // The shown list is replaced and a change announced whenever text was filtered.
                if (results != null && results.values != null) {
                    classmatesFiltered.clear();
                    classmatesFiltered.addAll((List<UserDisplay>) results.values);
                    notifyDataSetChanged();
                }
            }
        };
    }
}
