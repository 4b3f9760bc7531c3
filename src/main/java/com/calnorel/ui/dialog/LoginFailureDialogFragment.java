/*
 * Builds an alert from a title, a message and a service error, all read back from the fragment
 * arguments. Every dismissal publishes that error on the default EventBus. Because the values live
 * in the arguments rather than in fields, they survive the fragment being recreated.
 */
package com.calnorel.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.calnorel.R;
import com.calnorel.events.LoginFailureDialogDismissEvent;
import com.calnorel.exception.ServiceErrorEnum;

import de.greenrobot.event.EventBus;

/**
 * Shows why a login failed. Its dismissal is posted as a LoginFailureDialogDismissEvent carrying
 * the error, so the host can react (for example, open the store for an obsolete client).
 */
public class LoginFailureDialogFragment extends SbDialogFragment {

    private static final String ARG_TITLE = "TITLE";
    private static final String ARG_MESSAGE = "MESSAGE";
    private static final String ARG_ERROR = "ERROR";

    /**
     * Use this factory instead of the constructor, because both onCreateDialog and onDismiss read
     * everything from the arguments.
     */
    public static LoginFailureDialogFragment newInstance(String title, String message, ServiceErrorEnum error) {
        LoginFailureDialogFragment fragment = new LoginFailureDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putSerializable(ARG_ERROR, error);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The OK button has no listener, so tapping it just dismisses. That dismissal still
        // reaches onDismiss and posts the event.
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString(ARG_TITLE))
                .setMessage(getArguments().getString(ARG_MESSAGE))
                .setPositiveButton(R.string.ok, null)
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Posted after the superclass has handled the dismissal. A null error stored in the
        // arguments is passed on as null.
        EventBus.getDefault().post(new LoginFailureDialogDismissEvent(
                (ServiceErrorEnum) getArguments().getSerializable(ARG_ERROR)));
    }
}
