/*
 * Draws a switch preference as a custom row with a title and a SwitchCompat, and forwards each
 * toggle of that switch to the preference's change listener. The summary field is declared but
 * never bound, so the row shows only title and switch.
 */
package com.calnorel.ui.profile;

import android.content.Context;
import android.preference.SwitchPreference;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.calnorel.R;

public class SbSwitchOnOffPreference extends SwitchPreference {

    private TextView title;
    private TextView summary;
    private SwitchCompat value;

    public SbSwitchOnOffPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.preference_row_switch);
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);

        title = (TextView) view.findViewById(R.id.preferenceTitle);
        title.setText(getTitle());

        value = (SwitchCompat) view.findViewById(R.id.preferenceValue);
        // The switch starts from the stored checked state each time the row is bound.
        value.setChecked(super.isChecked());
        // As with the checkbox row, a change listener must be set, and the stored value changes
        // only if that listener stores the new state.
        value.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getOnPreferenceChangeListener().onPreferenceChange(SbSwitchOnOffPreference.this, value.isChecked());
            }
        });
    }

}
