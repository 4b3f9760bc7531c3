package com.calnorel.ui.classes;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.calnorel.R;
import com.calnorel.ui.activity.SbAbstractActivity;

/**
 * Joins a class: lists the instructors (groups) of the class family given by FAMILY_ID_EXTRA and
 * FAMILY_NAME_EXTRA, or suggested classes to pick one from. The instructors step returns the added
 * folder as EXTRA_ADDED_FOLDER_DISPLAY with RESULT_OK.
 */
public class SuggestedClassesActivity extends SbAbstractActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggested_classes);

        if (savedInstanceState == null) {
            int familyId = getIntent().getIntExtra("FAMILY_ID_EXTRA", -1);
            if (familyId >= 0) {
                showInstructorList(familyId, getIntent().getStringExtra("FAMILY_NAME_EXTRA"));
            } else {
                showClassesList();
            }
        }
    }

    public void showClassesList() {
        showFragment(new SuggestedClassesFragment());
    }

    public void showInstructorList(int familyId, String familyName) {
        Bundle args = new Bundle();
        args.putInt("FAMILY_ID_EXTRA", familyId);
        args.putString("FAMILY_NAME_EXTRA", familyName);
        Fragment fragment = new SuggestedInstructorsFragment();
        fragment.setArguments(args);
        showFragment(fragment);
    }

    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_layout, fragment)
                .commit();
    }
}
