/*
 * Hosts the family-add fragment, seeded with a title and a high-school flag from the intent. It
 * returns the entered title under EXTRA_FAMILY_TITLE with RESULT_OK, or RESULT_CANCELED when the
 * user cancels.
 */
package com.calnorel.ui.classes;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

public class FamilyAddActivity extends SbAbstractClassActivity implements FamilyAddFragment.Callbacks {

    public static final String EXTRA_FAMILY_TITLE = "EXTRA_FAMILY_TITLE";
    public static final String EXTRA_IS_HIGH_SCHOOL = "EXTRA_IS_HIGH_SCHOOL";

    @Override
    protected Fragment onCreateFragment() {
        // A missing title reaches the fragment as null, and a missing flag as false.
        return FamilyAddFragment.newInstance(getIntent().getStringExtra(EXTRA_FAMILY_TITLE), getIntent().getBooleanExtra(EXTRA_IS_HIGH_SCHOOL, false));
    }

    @Override
    public void onAddFamily(String familyTitle) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_FAMILY_TITLE, familyTitle);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onAddFamilyCancel() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
}
