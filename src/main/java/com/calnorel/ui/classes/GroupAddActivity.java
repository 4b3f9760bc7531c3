/*
 * Hosts GroupAddFragment, passing on the high-school flag from its intent. It finishes with
 * RESULT_OK and the entered name under EXTRA_GROUP_NAME, or with RESULT_CANCELED when the user
 * cancels.
 */
package com.calnorel.ui.classes;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

public class GroupAddActivity extends SbAbstractClassActivity implements GroupAddFragment.Callbacks {
    public static final String EXTRA_IS_HIGH_SCHOOL = "EXTRA_IS_HIGH_SCHOOL";
    public static final String EXTRA_GROUP_NAME = "EXTRA_GROUP_NAME";

    @Override protected Fragment onCreateFragment() {
        // A missing flag defaults to false.
        return GroupAddFragment.newInstance(getIntent().getBooleanExtra(EXTRA_IS_HIGH_SCHOOL, false));
    }

    @Override public void onAddGroup(String groupName) {
        Intent data = new Intent();
        data.putExtra(EXTRA_GROUP_NAME, groupName);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override public void onAddGroupCancel() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
}
