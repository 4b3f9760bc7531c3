/*
 * Hosts the class-add fragment, built from a family and two flags taken from the launching intent,
 * and turns the fragment's callbacks into an activity result. An added folder comes back with
 * RESULT_OK under EXTRA_ADDED_FOLDER_DISPLAY, and a cancel returns RESULT_CANCELED. An error only
 * shows a toast and leaves the screen open.
 */
package com.calnorel.ui.classes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.sb.data.client.document.storage.FolderDisplay;
import com.sb.data.client.network.structure.FamilyDisplay;
import com.calnorel.R;

public class ClassAddActivity extends SbAbstractClassActivity implements ClassAddFragment.Callbacks {


    private static final String TAG = ClassAddActivity.class.getSimpleName();

    /**
     * Intent extra keys shared with callers. The first, second and fourth are read when the
     * fragment is built; EXTRA_ADDED_FOLDER_DISPLAY carries the result back.
     */
    public static final String EXTRA_FAMILY_DISPLAY = "EXTRA_FAMILY_DISPLAY";
    public static final String EXTRA_CANCEL_ON_GROUP_CANCELED = "EXTRA_CANCEL_ON_GROUP_CANCELED";
    public static final String EXTRA_ADDED_FOLDER_DISPLAY = "EXTRA_ADDED_FOLDER_DISPLAY";
    public static final String EXTRA_GROUP_SELECT_ONLY = "EXTRA_GROUP_SELECT_ONLY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.add_your_class);
    }

    @Override
    protected Fragment onCreateFragment() {
        // If the extras are missing, the cancel flag defaults to false and the group-select-only
        // flag to true.
        return ClassAddFragment.newInstance((FamilyDisplay) getIntent().getSerializableExtra(EXTRA_FAMILY_DISPLAY),
                                            getIntent().getBooleanExtra(EXTRA_CANCEL_ON_GROUP_CANCELED, false),
                                            getIntent().getBooleanExtra(EXTRA_GROUP_SELECT_ONLY, true));
    }

    @Override
    public void onClassAdded(ClassAddFragment fragment, FolderDisplay folderDisplay) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_ADDED_FOLDER_DISPLAY, folderDisplay);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onCancel(ClassAddFragment fragment) {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void onClassAddError(String errorMessage) {
        // The fragment's message is formatted into the class_add_error string.
        Toast.makeText(this, getString(R.string.class_add_error, errorMessage), Toast.LENGTH_SHORT).show();
    }

}
