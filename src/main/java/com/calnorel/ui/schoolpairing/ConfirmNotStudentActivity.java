package com.calnorel.ui.schoolpairing;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.calnorel.R;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.Settings;
import com.calnorel.ui.activity.SbAbstractActivity;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;

/**
 * The activity to confirm that the user is not
 * a student
 */
public class ConfirmNotStudentActivity extends SbAbstractActivity {

	// log tag
	private static final String TAG = ConfirmNotStudentActivity.class.getSimpleName();
	
	/**
	 * Inflates the confirmation layout and wires both buttons; this activity's only result is code
	 * 11, sent after a successful update.
	 */
	@Override
	public void onCreate(Bundle savedInstanceBundle) {
		super.onCreate(savedInstanceBundle);
		setContentView(R.layout.activity_school_notastudent);
		
		// set listener for "i am not a student" button
		Button notStudentButton = (Button) this.findViewById(R.id.not_a_student);
		notStudentButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View button) {
				//update nonstudent setting
				PerformUpdateSettingsTask updateTask = new PerformUpdateSettingsTask();
				// The setting name and its value arrive in doInBackground as params[0] and
				// params[1].
				updateTask.execute("userType", "NONSTUDENT");
				// Disabling the button stops a second tap from starting another update while this
				// one runs.
				button.setEnabled(false);
			}
		});

		// set listener for "cancel" button
		Button cancelButton = (Button) this.findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View button) {
				ConfirmNotStudentActivity.this.finish();
			}
		});
		
	}

	class PerformUpdateSettingsTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPostExecute(Boolean result) {
			Intent resultIntent = new Intent();
			// Code 11 is sent only when the post succeeded.
			if (Boolean.TRUE.equals(result)) {
				setResult(11, resultIntent);
			}
			finish();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean isDone = false;
			try
			{
				// An SbException is only logged, so the activity still finishes afterwards.
				isDone = Settings.postDetails(PreferenceUtils.getToken(), params[0], params[1]);
			}catch(SbException e)
			{
				Log.e(TAG, "failed to post not a student", e);
			}
			return isDone ;
		}
		
	}
}
