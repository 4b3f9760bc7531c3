/*
 * Draws an edit-text preference as a custom row that shows the title and the current saved text in
 * place of a summary.
 */
package com.calnorel.ui.profile;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.calnorel.R;

public class SbEditTextPreference extends EditTextPreference {
    private TextView title;
    private TextView value;

    public SbEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.preference_row);
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);
        title = (TextView) view.findViewById(R.id.preferenceTitle);
        title.setText(getTitle());

        value = (TextView) view.findViewById(R.id.preferenceValue);
        // getText gives the persisted string, and null before anything is saved leaves the value
        // blank.
        value.setText(getText());
    }
}
