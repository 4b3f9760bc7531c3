/*
 * Hosts UserNetworksFragment and turns its callbacks into activity results. A chosen network
 * returns RESULT_OK with the node. A request for a new school returns RESULT_NEW_SCHOOL_REQUESTED
 * with the action type. A cancel returns RESULT_CANCELED, and each path finishes the activity.
 */
package com.calnorel.ui.classes;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.calnorel.R;
import com.calnorel.ui.schoolpairing.DoneNowContinueActivity;
import com.calnorel.ui.schoolpairing.NetworkNode;

/**
 * Simple activity to display a list of the user's networks and, optionally, an "Add School"
 * option.
 *
 */
public class UserNetworksActivity extends SbAbstractClassActivity
		implements UserNetworksFragment.Callbacks {

	/**
	 * Based on RESULT_FIRST_USER so it cannot clash with RESULT_OK or RESULT_CANCELED.
	 */
	public static final int RESULT_NEW_SCHOOL_REQUESTED = RESULT_FIRST_USER;
	public static final String EXTRA_NETWORK_NODE = "EXTRA_NETWORK_NODE";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.your_schools);
	}

	@Override
	protected Fragment onCreateFragment() {
		return new UserNetworksFragment();
	}

	@Override
	public void onNetworkSelected(NetworkNode networkNode) {
		Intent intent = new Intent();
		intent.putExtra(EXTRA_NETWORK_NODE, networkNode);
		setResult(RESULT_OK, intent);

		finish();
	}

	@Override
	public void onDoneNowContinue(DoneNowContinueActivity.ActionType actionType) {
		Intent intent = new Intent();
		// Uses the same key under which the fragment reads the action type from the select-school
		// result.
		intent.putExtra("SCHOOL_REQUEST_RESULT", actionType);
		setResult(RESULT_NEW_SCHOOL_REQUESTED, intent);

		finish();
	}

	@Override
	public void onNetworkSelectionCanceled() {
		setResult(RESULT_CANCELED);
		finish();
	}
}
