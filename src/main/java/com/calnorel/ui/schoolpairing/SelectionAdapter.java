package com.calnorel.ui.schoolpairing;

import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * One plain text row per string, in the order given, so a tapped position indexes the same list
 * the caller passed in.
 */
public class SelectionAdapter extends ArrayAdapter<String> {

    public SelectionAdapter(GetSelectionActivity activity, ArrayList<String> items) {
        super(activity, android.R.layout.simple_list_item_1, items);
    }
}
