/*
 * Hosts FamilySelectFragment, passing its own intent extras on as fragment arguments, and turns
 * the fragment's callbacks into an activity result carrying a FamilyDisplay under
 * EXTRA_FAMILY_DISPLAY. A picked family is returned directly. An add request starts
 * FamilyAddActivity for a result, and on success the returned title is wrapped in a new
 * FamilyDisplay. mNoFamiliesAvailable, kept across recreation through the saved state, records
 * that the add screen opened because the list was empty, so cancelling that screen also cancels
 * this one.
 */
package com.calnorel.ui.classes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sb.data.client.network.structure.FamilyDisplay;

public class FamilySelectActivity extends SbAbstractClassActivity implements FamilySelectFragment.Callbacks {
    public static final String EXTRA_FAMILY_DISPLAY = "EXTRA_FAMILY_DISPLAY";
    public static final String EXTRA_NETWORK_ID = "EXTRA_NETWORK_ID";
    public static final String EXTRA_SUBJECT_ID = "EXTRA_SUBJECT_ID";
    public static final String EXTRA_FAMILY_TITLE = "EXTRA_FAMILY_TITLE";
    public static final String EXTRA_IS_HIGH_SCHOOL = "EXTRA_IS_HIGH_SCHOOL";

    private static final String KEY_NO_FAMILIES_AVAILABLE = "KEY_NO_FAMILIES_AVAILABLE";

    /**
     * Request code that onActivityResult matches to recognise results from FamilyAddActivity.
     */
    private static final int REQUEST_ADD_FAMILY = 100;

    /**
     * Set when the loaded list was empty; only then does cancelling the add screen also close this
     * activity.
     */
    private boolean mNoFamiliesAvailable = false;

    /**
     * Return a new instance of the fragment that will be shown within this activity.
     */
    @Override protected Fragment onCreateFragment() {
        // Missing id extras become -1 and a missing high-school flag false; the title extra may be
        // null.
        return FamilySelectFragment.newInstance(getIntent().getIntExtra(EXTRA_NETWORK_ID, -1),
                                                getIntent().getIntExtra(EXTRA_SUBJECT_ID, -1),
                                                getIntent().getStringExtra(EXTRA_FAMILY_TITLE),
                                                getIntent().getBooleanExtra(EXTRA_IS_HIGH_SCHOOL, false));
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that, if this activity is recreated while the add screen is open, a later
        // cancel still closes it.
        outState.putBoolean(KEY_NO_FAMILIES_AVAILABLE, mNoFamiliesAvailable);
    }

    @Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            mNoFamiliesAvailable = savedInstanceState.getBoolean(KEY_NO_FAMILIES_AVAILABLE, false);
        }
    }

    /**
     * Returns the chosen family to the caller and closes.
     */
    @Override public void onFamilySelected(FamilyDisplay familyDisplay) {
        Intent data = new Intent();
        data.putExtra(EXTRA_FAMILY_DISPLAY, familyDisplay);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override public void onNoFamiliesAvailable() {
        // Set before the add screen opens so that onActivityResult can tell this case apart from a
        // user-requested add.
        mNoFamiliesAvailable = true;
        showAddNewFamily(null);
    }

    @Override public void showAddNewFamily(String defaultFamilyTitle) {
        Intent addFamilyIntent = new Intent(this, FamilyAddActivity.class);
        if (defaultFamilyTitle != null) {
            // Only a non-null title is added as an extra.
            addFamilyIntent.putExtra(EXTRA_FAMILY_TITLE, defaultFamilyTitle);
        }
        // Forwards the high-school flag this activity was started with.
        addFamilyIntent.putExtra(EXTRA_IS_HIGH_SCHOOL,
                                 getIntent().getBooleanExtra(EXTRA_IS_HIGH_SCHOOL, false));
        startActivityForResult(addFamilyIntent, REQUEST_ADD_FAMILY);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_ADD_FAMILY) {
            // A successful add that returns data ends this activity with the new family, and a
            // cancel ends it only when mNoFamiliesAvailable is set; any other outcome leaves the
            // list on screen.
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Create a new FamilyDisplay instance to return for the selected family.
                String familyTitle = data.getStringExtra(EXTRA_FAMILY_TITLE);
                // Built with -1, the same value the list's add item is built with, and with only
                // its title set from the add screen's result.
                FamilyDisplay familyDisplay = new FamilyDisplay(-1);
                familyDisplay.setTitle(familyTitle);

                // Return the new family by itself.
                Intent resultData = new Intent();
                resultData.putExtra(EXTRA_FAMILY_DISPLAY, familyDisplay);
                setResult(Activity.RESULT_OK, resultData);
                finish();
            } else if (resultCode == Activity.RESULT_CANCELED && mNoFamiliesAvailable) {
                // Cancel this Activity if no families were available and the add screen was cancelled.
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        }
    }
}
