/*
 * Shows one reminder's scheduled time and type in an alert dialog, and lets the user cancel that
 * reminder. The reminder comes from the "REMINDER" argument read in onCreate, and onCreateDialog
 * uses it. The Cancel button runs CancelReminderTask off the main thread. On success the task
 * tells the target fragment through ViewReminderDialogCallback if it implements it, posts a
 * ReminderCanceledEvent on the default EventBus and shows a short toast. On failure it shows a
 * longer error toast.
 */
package com.calnorel.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.sb.data.client.message.reminders.Reminder;
import com.calnorel.R;
import com.calnorel.events.ReminderCanceledEvent;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.Reminders;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;

public class ViewReminderDialogFragment extends SbDialogFragment {
	public static final String TAG = ViewReminderDialogFragment.class.getSimpleName();
	private Reminder reminder = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Bundle bundle = getArguments();
		if (bundle != null) {
			reminder = (Reminder)bundle.getSerializable("REMINDER");
		}

	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Retaining the instance keeps the reminder field when the activity is recreated.
		this.setRetainInstance(true);
		
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Confirm only closes the dialog; nothing else happens.
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// do nothing
			}
		});
		// Cancel does not just dismiss the dialog. It cancels the reminder on the server, using
		// the reminder's entity key id.
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// cancel reminder
				new CancelReminderTask(reminder.getEntityKey().getId()).execute();
			}
		});
		
		builder.setTitle(R.string.reminder_only);
		// The pattern gives a 12-hour time, an AM/PM marker and the full weekday name, in the
		// default locale. For example, "03:30 PM Tuesday (" plus the type plus ")".
		final SimpleDateFormat formatter = new SimpleDateFormat("hh:mm a EEEE");
		builder.setMessage(formatter.format(reminder.getTimeScheduled()) + 
				           " (" + reminder.getType() + ")"); 
		return builder.create();
	}

	private class CancelReminderTask extends AsyncTask<Void, Void, Boolean> {
		private int reminderId = 0;
		
		private CancelReminderTask(int reminderId) {
			this.reminderId = reminderId;
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			// Stays false when cancelReminder throws, so onPostExecute takes the error branch.
			Boolean result = false;
			try {
				result = Reminders.cancelReminder(PreferenceUtils.getToken(), reminderId);
			} catch (SbException ex) {
				Log.e(TAG, "Unable to cancel reminder", ex);
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				final Fragment fragment = getTargetFragment();
				// A target fragment is optional and is notified only if it implements the
				// callback; the event and the toast happen either way.
				if (fragment instanceof ViewReminderDialogCallback) {
					((ViewReminderDialogCallback)fragment).onCancelReminder();
				}
				EventBus.getDefault().post(new ReminderCanceledEvent(this.reminderId));
				Toast.makeText(mAppContext, R.string.remind_canceled, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mAppContext, R.string.error_cancel_reminder, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Implemented by a target fragment that needs to react after a reminder is cancelled.
	 */
	public static interface ViewReminderDialogCallback {
		public void onCancelReminder();
	}
}
