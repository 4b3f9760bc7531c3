/*
 * Wraps an indeterminate platform ProgressDialog in a fragment. Its message is a string resource
 * id kept in the arguments, so a recreated dialog shows the same text.
 */
package com.calnorel.ui.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

/**
 * Non-cancelable spinner with a message; the caller dismisses it when its work is done.
 */
public class ProgressDialogFragment extends SbDialogFragment {

    private static final String ARG_MESSAGE_ID = "MESSAGE_ID";

    public static ProgressDialogFragment newInstance(int messageId) {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_MESSAGE_ID, messageId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set on the fragment rather than on the dialog, so neither back nor a tap outside can
        // dismiss it.
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        // The stored id must be a real string resource; getString throws otherwise, including for
        // the default 0 when the argument is missing.
        dialog.setMessage(getString(getArguments().getInt(ARG_MESSAGE_ID)));
        return dialog;
    }
}
