/*
 * Draws a list preference as a custom row that shows its title and the label of the selected
 * entry.
 */
package com.calnorel.ui.profile;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.calnorel.R;

public class SbListPreference extends ListPreference {
    private TextView title;
    private TextView value;

    public SbListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.preference_row_list);
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);
        title = (TextView) view.findViewById(R.id.preferenceTitle);
        title.setText(getTitle());

        value = (TextView) view.findViewById(R.id.preferenceValue);
        // getEntry returns the label for the current value rather than the stored value, and null
        // when no entry matches.
        value.setText(getEntry());
    }
}
