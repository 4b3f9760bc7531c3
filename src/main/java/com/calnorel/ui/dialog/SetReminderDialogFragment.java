/*
 * Lets the user pick a reminder delay and whether it repeats, then creates the reminder for a
 * document through Reminders.setReminder on a background task. onCreate reads the document id and
 * the labels for the repeat picker, and onCreateDialog builds two NumberPickers from those labels
 * and ReminderTimeEnum. Save logs an analytics event chosen by the target request code and starts
 * the task, which reads both pickers. On success the task passes the new reminder to the target
 * fragment when it implements SetReminderDialogCallback. Either way it shows a toast and dismisses
 * the dialog.
 */
package com.calnorel.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.Toast;

import com.sb.data.client.message.reminders.Reminder;
import com.calnorel.R;
import com.calnorel.exception.SbException;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;
import com.calnorel.openapi.Reminders;
import com.calnorel.ui.activity.SbActivityHelper;
import com.calnorel.ui.reminder.ReminderTimeEnum;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;

public class SetReminderDialogFragment extends SbDialogFragment {
    private static final String TAG = SetReminderDialogFragment.class
            .getSimpleName();

    /**
     * Request codes a caller passes with setTargetFragment; Save checks only for the deck-view
     * code and treats any other code as the file view.
     */
    public static final int REQUEST_CODE_DECK_VIEW = 0;
    public static final int REQUEST_CODE_FILE_VIEW = 1;

    private int documentId;
    /**
     * Labels for the repeat picker, which is bounded to positions 0 and 1; the task reads position
     * 1 as repeating.
     */
    private String[] repeatingValues;
    private NumberPicker timePicker;
    private NumberPicker repeatingPicker;

    public SetReminderDialogFragment() {
        documentId = -1;
    }

    @Override
	public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // The explicit default keeps -1 when the key is missing, unlike the two-argument form.
            documentId = args.getInt("DOCUMENT_ID", -1);
        }

        // Loaded in onCreate because getResources needs the fragment to be attached, which holds
        // by this point.
        repeatingValues = getResources().getStringArray(R.array.reminder_options);
    }

    @Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Kept across activity recreation so a running SetReminderTask still has its fragment;
        // onCreateDialog runs again after recreation and reassigns both picker fields.
        setRetainInstance(true);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.dialog_set_reminder, null);
        timePicker = (NumberPicker) v.findViewById(R.id.timeNumberPicker);
        // One picker position for each ReminderTimeEnum constant, from 0 to values().length - 1,
        // which fromPosition maps back in the task; for example, four constants give the range
        // 0..3.
        timePicker.setMaxValue(ReminderTimeEnum.values().length - 1);
        timePicker.setMinValue(0);
        // Blocks focus on the picker's text field, so it can't be edited
        timePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Without wrapping, scrolling stops at the first and last options instead of cycling.
        timePicker.setWrapSelectorWheel(false);
        timePicker.setDisplayedValues(ReminderTimeEnum.toStringArray());

        repeatingPicker = (NumberPicker) v
                .findViewById(R.id.repeatingNumberPicker);
        repeatingPicker.setMinValue(0);
        repeatingPicker.setMaxValue(1);
        repeatingPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        repeatingPicker.setWrapSelectorWheel(false);
        repeatingPicker.setDisplayedValues(repeatingValues);

        builder.setView(v);

        builder.setPositiveButton(R.string.save,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        // The GA event depends on the screen the dialog was opened from.
                        int targetRequestCode = getTargetRequestCode();
                        // The GA event is sent before the request starts, so it is logged even if
                        // setting the reminder then fails.
                        if(targetRequestCode == REQUEST_CODE_DECK_VIEW) {
                            SbActivityHelper.getInstance().trackEvent(getActivity(),
                                                                      EventCategory.FLASHCARD_VIEW,
                                                                      EventAction.FLASHCARD_SET_REMINDER);
                        } else {
                            SbActivityHelper.getInstance().trackEvent(getActivity(),
                                                                      EventCategory.FILE_VIEW,
                                                                      EventAction.NOTE_SET_REMINDER);
                        }

                        new SetReminderTask().execute();
                    }
                });

        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        dismiss();
                    }
                });

        builder.setTitle(R.string.study_later);

        return builder.create();
    }

    private class SetReminderTask extends AsyncTask<Void, Void, Reminder> {
        @Override
        protected Reminder doInBackground(final Void... arg0) {
            Reminder r = null;
            // The picker position is turned back into its enum constant to get the delay in
            // minutes that is sent to the server.
            int numMinutes = ReminderTimeEnum
                    .fromPosition(timePicker.getValue()).getNumMinutes();
            // Position 0 is a one-off reminder and position 1 a repeating one.
            boolean repeating = repeatingPicker.getValue() == 1 ? true : false;
            try {
                r = Reminders.setReminder(PreferenceUtils.getToken(),
                        documentId, numMinutes, repeating);
            } catch (SbException e) {
                // r stays null, which onPostExecute treats as failure.
                Log.e(TAG, "Error setting reminder", e);
            }
            return r;
        }
        @Override
        protected void onPostExecute(final Reminder r) {
            // The callback runs only on success; on failure the user gets only the error toast.
            if (r != null) {
                Fragment f = getTargetFragment();
                if (f instanceof SetReminderDialogCallback) {
                    ((SetReminderDialogCallback) f).onSetReminder(r);
                }
                Toast.makeText(mAppContext, R.string.reminder_set,
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mAppContext, R.string.error_set_reminder,
                        Toast.LENGTH_SHORT).show();
            }
            // Dismissed in both outcomes, after the callback has run.
            SetReminderDialogFragment.this.dismiss();
        }
    }

    /**
     * Implemented by the target fragment to receive the reminder returned by the server.
     */
    public interface SetReminderDialogCallback {
        public void onSetReminder(Reminder r);
    }

}
