/*
 * Hosts the group-picking list and returns the chosen group to the caller as an activity result.
 * The fragment reports either a picked group or a request to add one. Adding launches
 * GroupAddActivity for a result, and the typed name comes back wrapped in a new group that is
 * returned the same way as a picked one. The family id and high-school flag arrive as intent
 * extras and are passed on to the fragment.
 */
package com.calnorel.ui.classes;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.sb.data.client.network.structure.GroupDisplay;

public class GroupSelectActivity extends SbAbstractClassActivity implements GroupSelectFragment.Callbacks {

    public static final String EXTRA_FAMILY_ID = "EXTRA_FAMILY_ID";
    public static final String EXTRA_IS_HIGH_SCHOOL = "EXTRA_IS_HIGH_SCHOOL";
    public static final String EXTRA_GROUP_DISPLAY = "EXTRA_GROUP_DISPLAY";

    private static final int REQUEST_ADD_GROUP = 100;

    @Override
    protected Fragment onCreateFragment() {
        // If the extras are missing, the family id defaults to -1 and the flag to false.
        return GroupSelectFragment.newInstance(getIntent().getIntExtra(EXTRA_FAMILY_ID, -1), getIntent().getBooleanExtra(EXTRA_IS_HIGH_SCHOOL, false));
    }

    @Override
    public void onGroupSelected(GroupDisplay groupDisplay) {
        Intent data = new Intent();
        data.putExtra(EXTRA_GROUP_DISPLAY, groupDisplay);
        // Both exit paths finish with RESULT_OK and the group under EXTRA_GROUP_DISPLAY, so
        // callers read one key whether the group was picked or added.
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void showAddNewGroup() {
        Intent addGroupIntent = new Intent(this, GroupAddActivity.class);
        addGroupIntent.putExtra("EXTRA_IS_HIGH_SCHOOL", getIntent().getBooleanExtra(EXTRA_IS_HIGH_SCHOOL, false));
        startActivityForResult(addGroupIntent, REQUEST_ADD_GROUP);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result from the add screen leaves this activity open with its list.
        if (requestCode == REQUEST_ADD_GROUP && resultCode == RESULT_OK && data != null) {
            String groupName = data.getStringExtra("EXTRA_GROUP_NAME");

            // The new group carries only a name, and its id is -1, the same value the fragment
            // gives its add row.
            GroupDisplay groupDisplay = new GroupDisplay(-1);
            groupDisplay.setName(groupName);

            Intent resultData = new Intent();
            resultData.putExtra(EXTRA_GROUP_DISPLAY, groupDisplay);
            setResult(RESULT_OK, resultData);
            finish();
        }
    }
}
