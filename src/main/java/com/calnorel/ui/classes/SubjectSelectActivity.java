/*
 * Hosts the subject search list for a network and returns the chosen subject to the caller with
 * RESULT_OK under EXTRA_SUBJECT_DISPLAY. The network id (defaulting to -1) and an optional
 * starting search text arrive as intent extras.
 */
package com.calnorel.ui.classes;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.sb.data.client.network.structure.SubjectDisplay;

public class SubjectSelectActivity extends SbAbstractClassActivity implements SubjectSelectFragment.Callbacks {

    public static final String EXTRA_NETWORK_ID = "EXTRA_NETWORK_ID";
    public static final String EXTRA_SUBJECT_NAME = "EXTRA_SUBJECT_NAME";
    public static final String EXTRA_SUBJECT_DISPLAY = "EXTRA_SUBJECT_DISPLAY";

    @Override
    protected Fragment onCreateFragment() {
        return SubjectSelectFragment.newInstance(getIntent().getIntExtra(EXTRA_NETWORK_ID, -1), getIntent().getStringExtra(EXTRA_SUBJECT_NAME));
    }

    @Override
    public void onSubjectSelected(SubjectDisplay subjectDisplay) {
        Intent data = new Intent();
        data.putExtra(EXTRA_SUBJECT_DISPLAY, subjectDisplay);
        setResult(RESULT_OK, data);
        finish();
    }
}
