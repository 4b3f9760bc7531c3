/*
 * Shows a yes-or-no confirmation with an optional title and reports the answer to a target
 * fragment through onActivityResult, with RESULT_OK or RESULT_CANCELED and the target's request
 * code. The static show helpers build the argument bundle through newInstance, set the target, and
 * then show the dialog. Both show overrides refuse to proceed without a target. When allowCancel
 * is false there is no Cancel button and the dialog is not cancelable, so OK is the only way out.
 * The fragment is retained across rotation, and onDestroyView keeps the retained dialog alive.
 */
package com.calnorel.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.calnorel.R;

public class ConfirmDialogFragment extends SbDialogFragment {

    // Simple boolean response callback for confirmation message (or confirmation with title)
    // must pass self as targetFragment to get onActivityResult callbacks

    private static final String ARG_TITLE = "ARG_TITLE";
    private static final String ARG_MESSAGE = "ARG_MESSAGE";
    private static final String ARG_ALLOW_CANCEL = "ARG_ALLOW_CANCEL";

    /**
     * Shortcut with no title and with cancelling allowed.
     */
    public static ConfirmDialogFragment newInstance(String message) {
        return newInstance(null, message, true);
    }

    public static ConfirmDialogFragment newInstance(String title, String message, boolean allowCancel) {
        ConfirmDialogFragment fragment = new ConfirmDialogFragment();
        final Bundle args = new Bundle();
        // An empty or null title is not stored, so the null check in onCreateDialog also skips a
        // blank title.
        if (!TextUtils.isEmpty(title)) {
            args.putString(ARG_TITLE, title);
        }
        args.putString(ARG_MESSAGE, message);
        args.putBoolean(ARG_ALLOW_CANCEL, allowCancel);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * targetFragment must be non-null, since show throws IllegalStateException otherwise; the
     * answer arrives in its onActivityResult with the given request code.
     */
    public static void show(String message, Fragment targetFragment, int request, String tag, FragmentManager fragmentManager) {
        ConfirmDialogFragment confirm = ConfirmDialogFragment.newInstance(message);
        confirm.setTargetFragment(targetFragment, request);
        confirm.show(fragmentManager, tag);
    }

    public static void show(String title, String message, boolean allowCancel, Fragment targetFragment, int request, String tag, FragmentManager fragmentManager) {
        ConfirmDialogFragment confirm = ConfirmDialogFragment.newInstance(title, message, allowCancel);
        confirm.setTargetFragment(targetFragment, request);
        confirm.show(fragmentManager, tag);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // this is so we don't have to recreate this fragment when we rotate device
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // title is optional
        if(getArguments().getString(ARG_TITLE) != null) {
            builder.setTitle(getArguments().getString(ARG_TITLE));
        }
        // and a message
        builder.setMessage(getArguments().getString(ARG_MESSAGE));
        // The reply passes null data, so the target reads only the result code. The target was
        // verified as non-null when the dialog was shown.
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // send message back to target letting them know "ok" button was clicked
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
            }
        });

        // Defaults to true when the key is missing, which matches newInstance(message).
        if (getArguments().getBoolean(ARG_ALLOW_CANCEL, true)) {
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // send message back to target letting them know "cancel" button was clicked
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
                }
            });
            builder.setCancelable(true);
        } else {
            builder.setCancelable(false);
        }

        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onDestroyView() {
        // keep the retained dialog from being dismissed when the view is destroyed
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        verifyTargetFragment();
        super.show(manager, tag);
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        verifyTargetFragment();
        return super.show(transaction, tag);
    }

    /**
     * Called by both show overrides before super.show, so a missing target fails at show time
     * rather than when a button is tapped.
     */
    private void verifyTargetFragment() {
        if (getTargetFragment() == null) {
            throw new IllegalStateException("Attempted to show " + getClass().getSimpleName() + " with no target fragment");
        }
    }
}
