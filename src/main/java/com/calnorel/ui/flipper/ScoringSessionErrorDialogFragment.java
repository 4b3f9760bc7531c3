package com.calnorel.ui.flipper;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.calnorel.R;
import com.calnorel.ui.dialog.SbDialogFragment;

/**
 * Tells the user the study session can't be resumed. Its dismissal is reported to the host, which
 * then leaves the study screen.
 */
public class ScoringSessionErrorDialogFragment extends SbDialogFragment {

    /**
     * Implemented by the host activity.
     */
    public interface Callbacks {
        void onScoringSessionErrorDialogDismissed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained so a rotation doesn't dismiss it and end the host too.
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.error_session)
                .setMessage(R.string.error_resume_session)
                .setPositiveButton(R.string.ok, null)
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (getActivity() instanceof Callbacks) {
            ((Callbacks) getActivity()).onScoringSessionErrorDialogDismissed();
        }
    }
}
