/*
 * Hosts the class search fragment for one network and reports the choice as the activity result. A
 * picked group returns RESULT_OK with the group under EXTRA_GROUP_DISPLAY. Asking for a subject
 * returns RESULT_SELECT_SUBJECT with no data.
 */
package com.calnorel.ui.classes;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.sb.data.client.network.structure.GroupDisplay;

public class ClassSearchActivity extends SbAbstractClassActivity implements ClassSearchFragment.Callbacks {

    /**
     * Value 1 equals Activity.RESULT_FIRST_USER, so it differs from RESULT_OK (-1) and
     * RESULT_CANCELED (0).
     */
    public static final int RESULT_SELECT_SUBJECT = 1;

    private static final String TAG = ClassSearchActivity.class.getSimpleName();

    public static final String EXTRA_NETWORK_ID = "EXTRA_NETWORK_ID";
    public static final String EXTRA_NETWORK_NAME = "EXTRA_NETWORK_NAME";
    public static final String EXTRA_IS_HIGH_SCHOOL = "EXTRA_IS_HIGH_SCHOOL";
    public static final String EXTRA_GROUP_DISPLAY = "EXTRA_GROUP_DISPLAY";

    @Override
    protected Fragment onCreateFragment() {
        // A missing network id becomes -1; a missing high-school flag becomes false.
        return ClassSearchFragment.newInstance(getIntent().getIntExtra(EXTRA_NETWORK_ID, -1),
                                               getIntent().getBooleanExtra(EXTRA_IS_HIGH_SCHOOL, false),
                                               getIntent().getStringExtra(EXTRA_NETWORK_NAME));
    }

    @Override
    public void onGroupSelected(GroupDisplay g) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_GROUP_DISPLAY, g);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onSelectSubject() {
        setResult(RESULT_SELECT_SUBJECT);
        finish();
    }


}
