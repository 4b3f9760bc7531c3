package com.calnorel.ui.profile;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.calnorel.R;

import java.util.Arrays;

/**
 * Preference row whose dialog picks one of a fixed set of numbers. The value is stored as a
 * string and shown as the summary through the format set with setFormat.
 */
public class NumberPickerPreference extends DialogPreference {

    private static final String[] VALUES = {"0", "50", "100", "250", "500", "1000"};
    /** Same default PreferenceUtils uses when reading the value. */
    private static final String DEFAULT_VALUE = "250";

    private String format = "%s";
    private NumberPicker numberPicker;

    public NumberPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPositiveButtonText(android.R.string.ok);
        setNegativeButtonText(android.R.string.cancel);
        setDialogIcon(null);
        setLayoutResource(R.layout.preference_row);
    }

    /**
     * @param format String.format pattern with one %s for the value, e.g. "%s MB"
     */
    public void setFormat(String format) {
        this.format = format;
    }

    /**
     * Shows the stored value as the summary.
     */
    public void update() {
        setSummary(String.format(format, getPersistedString(DEFAULT_VALUE)));
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);
        TextView title = (TextView) view.findViewById(R.id.preferenceTitle);
        title.setText(getTitle());

        TextView value = (TextView) view.findViewById(R.id.preferenceValue);
        value.setText(getSummary());
    }

    @Override
    protected View onCreateDialogView() {
        String[] displayedValues = new String[VALUES.length];
        for (int i = 0; i < VALUES.length; i++) {
            displayedValues[i] = String.format(format, VALUES[i]);
        }
        numberPicker = new NumberPicker(getContext());
        numberPicker.setMinValue(0);
        numberPicker.setMaxValue(VALUES.length - 1);
        numberPicker.setDisplayedValues(displayedValues);
        numberPicker.setWrapSelectorWheel(false);

        // A stored value that is not one of VALUES starts the picker on the default.
        int index = Arrays.asList(VALUES).indexOf(getPersistedString(DEFAULT_VALUE));
        if (index < 0) {
            index = Arrays.asList(VALUES).indexOf(DEFAULT_VALUE);
        }
        numberPicker.setValue(index);
        return numberPicker;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            String value = VALUES[numberPicker.getValue()];
            // Stored before the listener runs, because the listener resizes the caches from the
            // stored value. Its return value is therefore not used.
            persistString(value);
            update();
            callChangeListener(value);
        }
    }
}
