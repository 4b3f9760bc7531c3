package com.calnorel.ui.schoolpairing;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.calnorel.R;
import com.calnorel.ui.activity.SbAbstractActivity;
import com.calnorel.ui.view.ViewFlipper;

import java.io.Serializable;

public class DoneNowContinueActivity extends SbAbstractActivity {

/*
 * On creation, displays the correct view for the result; sets up
 * the continue button 
 * 
 * When back key is pressed, do not complete; need to ensure 
 * that the activity result is sent
 */
	
	private static final int SCHOOL_CONNECTED = 0;
	/**
	 * These are child indices within label_flipper, so they must follow the order of its children
	 * in the layout.
	 */
	private static final int SCHOOL_REQUEST_SENT = 1;
	private static final int UNABLE_TO_PROCESS_REQUEST = 2;

	// serializable enum used to determine which
	// action should be displayed upon creation
	public enum ActionType implements Serializable { 
		SchoolConnected, 
		SchoolRequestSent, 
		Error
	};

	/**
	 * Back is ignored, so the only way out is the continue button, which always sets result 11.
	 */
	@Override 
	public void onBackPressed() {
		// Do nothing; force button to be pushed
	} 

	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setContentView(R.layout.activity_school_continue);

		ViewFlipper viewFlipper = (ViewFlipper) this.findViewById(R.id.label_flipper);
		NetworkNode node = null;

		// get the view to be displayed
		Intent intentStart = getIntent();
		if ((intentStart != null) && (intentStart.getExtras() != null)) {
			ActionType actionType = 
				(ActionType)intentStart.getExtras().getSerializable("SCHOOL_REQUEST_RESULT");
			node = (NetworkNode) intentStart.getSerializableExtra("SCHOOL_NETWORK_NODE");

			// Switching on a null ActionType throws, so any caller passing extras must include
			// SCHOOL_REQUEST_RESULT.
			switch (actionType) {
			case SchoolConnected:
				viewFlipper.setDisplayedChild(SCHOOL_CONNECTED);
				break;

			case SchoolRequestSent:
				viewFlipper.setDisplayedChild(SCHOOL_REQUEST_SENT);
				break;

			case Error:
				viewFlipper.setDisplayedChild(UNABLE_TO_PROCESS_REQUEST);
				break;

			default:
				break;
			}
		}

		// set listener for continue button;
		// the activity is finished upon clicking the button
		// use final to ensure node is available in listener
		Button continueButton = (Button) this.findViewById(R.id.continue_button);
		final NetworkNode networkNodeFinal = node;
		continueButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View button) {
				Intent resultIntent = new Intent();
				// The node is left out of the result when the starting intent carried none.
				if (networkNodeFinal != null) {
					resultIntent.putExtra("SCHOOL_NETWORK_NODE", networkNodeFinal);
				}
				setResult(11, resultIntent);
				finish();
			}
		});

	}
}
