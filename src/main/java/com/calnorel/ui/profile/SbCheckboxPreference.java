/*
 * Draws a checkbox preference as a custom row with title, summary and a CheckBox, and forwards
 * each toggle of that box to the preference's change listener.
 */
package com.calnorel.ui.profile;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.calnorel.R;

public class SbCheckboxPreference extends CheckBoxPreference {

    private TextView title;
    private TextView summary;
    private CheckBox value;

    public SbCheckboxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.preference_row_checkbox);
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);

        title = (TextView) view.findViewById(R.id.preferenceTitle);
        title.setText(getTitle());

        summary = (TextView) view.findViewById(R.id.preferenceSummary);
        summary.setText(getSummary());

        value = (CheckBox) view.findViewById(R.id.preferenceValue);
        // The box starts from the preference's stored checked state each time the row is bound.
        value.setChecked(super.isChecked());
        // A change listener must be set before the box is toggled, because its result is used
        // without a null check. The new state is only passed on, never stored here, so the saved
        // value changes only if that listener stores it.
        value.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getOnPreferenceChangeListener().onPreferenceChange(SbCheckboxPreference.this, value.isChecked());
            }
        });
    }

}
