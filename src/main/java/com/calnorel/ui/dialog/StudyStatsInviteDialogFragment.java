/*
 * Shows a study-stats request message with Approve and Deny buttons and sends the chosen answer to
 * the server through StudyStats.sendInviteStatusUpdate. Arguments read in onCreate supply the
 * token, the keys, the message and whether to look for further requests. The host activity, cast
 * to StudyStatsInviteDialogListener in onAttach, is told of the choice at once, while the update
 * runs in the background. When the flag is set, the update task starts a second task whatever its
 * outcome. That task fetches pending requests and hands a non-empty map back to the activity
 * through processOthersStudyStats. The field approve_deny carries the choice from the button
 * handlers to the update task.
 */
package com.calnorel.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.calnorel.R;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.StudyStats;
import com.calnorel.util.Log;

import java.util.Map;

public class StudyStatsInviteDialogFragment extends SbDialogFragment {

    public static final String TAG = StudyStatsInviteDialogFragment.class
            .getSimpleName();

    // Use this instance of the interface to deliver action events
    private StudyStatsInviteDialogListener mListener;

    // Activity callbacks
    public interface StudyStatsInviteDialogListener {
        public void onStudyStatsApprove(String groupKey, Boolean bool);

        public void onStudyStatsDeny();

        public void processOthersStudyStats(
                Map<String, String> allTeachersStatsRequestMap, String token,
                String groupKey, String userKey, String requestorKey);
    }

    private String alertMessage = "";
    /**
     * Written by a button handler just before the update task starts, and read by that task in
     * doInBackground.
     */
    private int approve_deny = -1;
    /**
     * When true, both outcomes of the update start a fetch of the other pending requests; it is
     * also passed to onStudyStatsApprove.
     */
    private boolean checkForOthersRequests = false;

    private String token = null;
    private String groupKey = null;
    private String userKey = null;
    private String requestorKey = null;
    /**
     * Holds the last non-empty map of pending requests; set back to null when the fetch returns an
     * empty map or fails.
     */
    private Map<String, String> allTeachersStatsRequestMap;

    public StudyStatsInviteDialogFragment() {
        super();
        // Field initializers run before the constructor body, so alertMessage is null, not empty,
        // until onCreate reads MESSAGE.
        alertMessage = null;
        allTeachersStatsRequestMap = null;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            this.token = args.getString("TOKEN");
            this.groupKey = args.getString("GROUP_ID");
            this.userKey = args.getString("USER_ID");
            this.requestorKey = args.getString("REQUESTOR_ID");
            this.alertMessage = args.getString("MESSAGE");
            this.checkForOthersRequests = args
                    .getBoolean("CHECK_FOR_OTHERS");
        }
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // The host activity receives the approve/deny callbacks
        mListener = (StudyStatsInviteDialogListener) activity;

        // Logs when the host Activity doesn't implement the callback interface
        if (!(activity instanceof StudyStatsInviteDialogListener)) {
            Log.d(TAG, "must implement StudyStatsInviteDialogListener ");
        }
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        setRetainInstance(true);
        // setRetainInstance just above keeps the fragment and its keys across activity recreation
        // while the tasks run.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setPositiveButton(R.string.approve, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // Must be set before execute, because the task reads the field rather than taking
                // the choice as an argument.
                approve_deny = 1; // 1 for approve, 0 for deny, -1 for cancel
                // send the new Study Stats status to the server
                new SendStudyStatsInviteUpdate().execute(new Void[] { null,
                        null });
                // The listener is told right away, before the server answers; the server's outcome
                // only shows later as a toast.
                mListener.onStudyStatsApprove(groupKey,
                        checkForOthersRequests);
            }
        });

        builder.setNegativeButton(R.string.deny, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                approve_deny = 0;
                new SendStudyStatsInviteUpdate().execute(new Void[] { null,
                        null });
                // As with Approve, the activity hears of the denial before the update has
                // finished.
                mListener.onStudyStatsDeny();
            }
        });
        builder.setTitle(R.string.study_stats_request);
        builder.setMessage(alertMessage);
        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * Get all pending Study Stats requests from instructors and pass them to
     * the listener.
     */
    private class GetAllStudyStatsRequests extends
            AsyncTask<Void, Void, Map<String, String>> {
        /**
         * Runs off the UI thread; an SbException leaves the result null, which onPostExecute
         * treats as failure and reports with a toast.
         */
        protected Map<String, String> doInBackground(final Void... args) {
            Map<String, String> result = null;

            try {
                result = StudyStats.getPendingStudyStatsRequests(token,
                        groupKey, userKey);
            } catch (SbException e) {
                Log.e(TAG, "Unable to GetAllStudyStatsRequests.", e);
            }
            return result;
        }

        protected void onPostExecute(final Map<String, String> pendingStudyStatsRequests) {
            if (pendingStudyStatsRequests != null) {
                // An empty map means nothing else is pending, so the listener is not called.
                if (pendingStudyStatsRequests.size() > 0) {
                    allTeachersStatsRequestMap = pendingStudyStatsRequests;
                    mListener.processOthersStudyStats(
                            allTeachersStatsRequestMap, token, groupKey,
                            userKey, requestorKey);
                } else {
                    allTeachersStatsRequestMap = null;
                }
            } else {
                Toast.makeText(mAppContext,
                        R.string.error_retrieve_instr_requests,
                        Toast.LENGTH_LONG).show();
                allTeachersStatsRequestMap = null;
            }
        }
    }

    /** Send the approve/deny status for the requesting instructor.
     */
    private class SendStudyStatsInviteUpdate extends
            AsyncTask<Void, Void, Boolean> {
        protected Boolean doInBackground(final Void... args) {
            Boolean result = false;

            try {
                result = StudyStats.sendInviteStatusUpdate(token, groupKey,
                        userKey, requestorKey, approve_deny);
            } catch (SbException e) {
                Log.e(TAG, "Unable to update StudyStats pref.", e);
            }

            return result;
        }

        protected void onPostExecute(final Boolean success) {
            // Both branches differ only in the toast text; the follow-up fetch runs either way
            // when the flag is set.
            if (success) {
                Toast
                .makeText(mAppContext, R.string.study_stats_invite,
                        Toast.LENGTH_LONG).show();
                if (checkForOthersRequests) {
                    new GetAllStudyStatsRequests()
                    .execute(new Void[] { null, null });
                }
            } else {
                Toast.makeText(mAppContext,
                        R.string.error_study_stats_invite, Toast.LENGTH_LONG)
                        .show();
                if (checkForOthersRequests) {
                    new GetAllStudyStatsRequests()
                    .execute(new Void[] { null, null });
                }
            }
            // The dialog is dismissed right after the fetch starts, so GetAllStudyStatsRequests
            // ends later and reports through mListener and mAppContext rather than through the
            // dialog.
            StudyStatsInviteDialogFragment.this.dismiss();
        }
    }
}
