/*
 * Gives preference categories their own header layout and writes the category title into that
 * layout's title view.
 */
package com.calnorel.ui.profile;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.calnorel.R;

public class SbPreferenceCategory extends PreferenceCategory {

    private TextView title;

    public SbPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.preference_category_row);
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);

        // The id preferenceCategoryTitle must exist in preference_category_row, or the cast result
        // is null.
        title = (TextView) view.findViewById(R.id.preferenceCategoryTitle);
        title.setText(getTitle());
    }

}
