/*
 * Base for fragments that compose and send messages. onCreate reads one recipient from the
 * arguments and sets the message type; subclasses may also fill the recipient key lists.
 * sendMessage checks content and recipients on the UI thread, then starts SendMessageTask. The
 * task merges the single recipient into its key list and calls Messages.reply when a message key
 * is given, or Messages.send otherwise. On success the result becomes RESULT_OK and the fragment
 * finishes, and onDestroy reports the result to the target fragment.
 */
package com.calnorel.ui.notifications;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.sb.data.client.message.MessageKey;
import com.sb.data.client.network.structure.FamilyDisplay;
import com.sb.data.client.network.structure.FamilyKey;
import com.sb.data.client.network.structure.GroupDisplay;
import com.sb.data.client.network.structure.GroupKey;
import com.sb.data.client.user.UserDisplay;
import com.sb.data.client.user.UserKey;
import com.calnorel.R;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.Messages;
import com.calnorel.ui.fragment.AbstractSbFragment;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractMessageFragment extends AbstractSbFragment {

    /**
     * Only CLASSMATE, COURSE and CLASS are assigned in this class.
     */
    protected enum MESSAGE_TYPE {
        CLASSMATE,
        CLASS,
        COURSE,
        REPLY
    }

    private static final String TAG = AbstractMessageFragment.class.getSimpleName();

    /**
     * Reported to the target fragment in onDestroy; it stays RESULT_CANCELED unless a send
     * succeeds.
     */
    private int mResult = Activity.RESULT_CANCELED;
    /**
     * These key lists hold the recipients; the single recipient from the arguments is added to its
     * matching list just before sending.
     */
    protected List<UserKey> userRecipientKeys = new ArrayList<>();
    protected List<FamilyKey> courseRecipientKeys = new ArrayList<>();
    protected List<GroupKey> classRecipientKeys = new ArrayList<>();
    protected UserDisplay userRecipient = null;
    protected FamilyDisplay courseRecipient = null;
    protected GroupDisplay classRecipient = null;
    /**
     * Stays CLASSMATE when no arguments, or none of the three keys, are supplied.
     */
    protected MESSAGE_TYPE messageType = MESSAGE_TYPE.CLASSMATE;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        if (b != null) {
            UserDisplay user = (UserDisplay) b.getSerializable("USER");
            FamilyDisplay course = (FamilyDisplay) b.getSerializable("COURSE");
            GroupDisplay clazz = (GroupDisplay) b.getSerializable("CLASS");

            // Only the first non-null of USER, COURSE and CLASS is used, in that order, so extra
            // ones are ignored.
            if (user != null) {
                userRecipient = user;
                messageType = MESSAGE_TYPE.CLASSMATE;
            } else if (course != null) {
                courseRecipient = course;
                messageType = MESSAGE_TYPE.COURSE;
            } else if (clazz != null) {
                classRecipient = clazz;
                messageType = MESSAGE_TYPE.CLASS;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The result goes to the target fragment through onActivityResult with null data, once,
        // whether or not anything was sent.
        if (getTargetFragment() != null) {
            getTargetFragment().onActivityResult(getTargetRequestCode(), mResult, null);
        }
    }

    /**
     * A null message key makes the task call Messages.send rather than Messages.reply.
     */
    protected void sendMessage(String subject, String content) {
        sendMessage(subject, content, null);
    }

    protected void sendMessage(String subject, String content, MessageKey messageKey) {
        // Content must not be null, since its length is read; empty content shows a toast and
        // sends nothing, and the subject is not checked.
        if (content.length() == 0) {
            Toast.makeText(getActivity(), R.string.make_sure_nonempty, Toast.LENGTH_LONG).show();
        } else if (userRecipientKeys.size() == 0 && courseRecipientKeys.size() == 0 && classRecipientKeys.size() == 0 &&
                userRecipient == null && courseRecipient == null && classRecipient == null) {
            // A message passes when any key list is non-empty or any single recipient is set.
            Toast.makeText(getActivity(), R.string.add_valid_recipient, Toast.LENGTH_LONG).show();
        } else {
            // Every call starts a new task, and nothing here stops a second send while one is
            // running.
            new SendMessageTask(subject, content, messageKey).execute();
        }
    }


    /**
     * As an inner class it reads and changes the fragment's recipient fields from its background
     * thread.
     */
    private class SendMessageTask extends AsyncTask<Void, Void, Boolean> {

        private String subject;
        private String content;
        /**
         * Kept so onPostExecute can show the failure in an error dialog.
         */
        private SbException exception;
        private MessageKey messageKey;

        private SendMessageTask(String subject, String content, MessageKey messageKey) {
            this.subject = subject;
            this.content = content;
            this.messageKey = messageKey;
            this.exception = null;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            //Add single recipient to multiple recipient list before sending
            if (userRecipient != null && !userRecipientKeys.contains(userRecipient.getUserKey())) {
                // Only one single recipient is merged, by the order of the else-if chain; the
                // contains check stops duplicates on a retry, so a second send after a failure
                // still carries the user's key just once.
                userRecipientKeys.add(userRecipient.getUserKey());
            } else if (courseRecipient != null && !courseRecipientKeys.contains(courseRecipient.getFamilyKey())) {
                courseRecipientKeys.add(courseRecipient.getFamilyKey());
            } else if (classRecipient != null && !classRecipientKeys.contains(classRecipient.getGroupKey())) {
                classRecipientKeys.add(classRecipient.getGroupKey());
            }
            try {
                // Each call takes the token from PreferenceUtils at the time it runs.
                if (messageKey != null) {
                    Messages.reply(PreferenceUtils.getToken(), messageKey, subject, content, userRecipientKeys, courseRecipientKeys, classRecipientKeys);
                } else {
                    Messages.send(PreferenceUtils.getToken(), subject, content, userRecipientKeys, courseRecipientKeys, classRecipientKeys);
                }
            } catch (SbException e) {
                // A failure is logged at debug level and kept for onPostExecute, and the task
                // reports false.
                Log.d(TAG, "Unable to send message.", e);
                exception = e;
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // When the fragment has been detached there is no activity, so no toast or dialog is
            // shown.
            if (getActivity() == null) {
                return;
            }
            if (result) {
                Toast.makeText(getActivity(), R.string.message_sent, Toast.LENGTH_SHORT).show();
                // Set before finishing, so the onDestroy that follows passes RESULT_OK to the
                // target fragment.
                mResult = Activity.RESULT_OK;
                activityHelper.finishFragment(getActivity(), AbstractMessageFragment.this);
            } else if (exception != null && isVisible()) {
                // The dialog appears only while the fragment is visible; since false is returned
                // only with an exception set, the toast below covers a failure that happens while
                // the fragment is hidden.
                activityHelper.showErrorDialog(getFragmentManager(), exception, getString(R.string.error_send_message));
            } else {
                Toast.makeText(getActivity(), R.string.error_send_message, Toast.LENGTH_SHORT).show();
            }
        }
    }

}
