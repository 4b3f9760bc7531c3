/*
 * Marks one reminder complete on a background thread by calling Reminders.completeReminder with
 * the stored token. The result is only logged, and the task always returns null.
 */
package com.calnorel.task;

import android.os.AsyncTask;

import com.calnorel.exception.SbException;
import com.calnorel.openapi.Reminders;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;

/**
 * Task to mark a reminder as complete
 */
public class CompleteReminderTask extends AsyncTask<Integer, Void, Void>
{
    private static final String TAG = CompleteReminderTask.class.getSimpleName();

    @Override
    public Void doInBackground(Integer... params)
    {
        // Only the first id passed to execute is used, so at least one is required and any extra
        // ids are ignored.
        int reminderId = params[0];

        try
        {
            if (Reminders.completeReminder(PreferenceUtils.getToken(), reminderId))
            {
                Log.d(TAG, "Reminder completed");
            }
        }
        catch (SbException e)
        {
            // A failure is logged and then swallowed, so the caller is never told that the
            // reminder stayed incomplete.
            Log.e(TAG, "Unable to complete reminder " + reminderId);
        }

        return null;
    }
}
