package com.calnorel.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.sb.data.client.scoring.SessionBucket;
import com.calnorel.R;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.Scoring;
import com.calnorel.ui.NavigationItem;
import com.calnorel.ui.activity.SbActivityHelper;
import com.calnorel.ui.deckpage.DeckPageFragment;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;

/**
 * Dialog offering to resume or end an unfinished study session.
 */
public class ResumeStudySessionDialogFragment extends SbDialogFragment {
    private static final String TAG = ResumeStudySessionDialogFragment.class
            .getSimpleName();

    private int documentId;
    private String sessionId;
    private String documentTitle;
    private String sessionBucket;
    private String sessionType;

    public ResumeStudySessionDialogFragment() {
        // These defaults last only when no arguments are given; with arguments, every absent
        // string key becomes null and an absent ID becomes 0.
        documentId = -1;
        documentTitle = "Document";
        sessionBucket = SessionBucket.DOCUMENT.name();
        sessionId = "";
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);

        Bundle args = getArguments();
        if (args != null) {
            documentId = args.getInt("ID");
            documentTitle = args.getString("TITLE");
            sessionBucket = args.getString("SESSION_BUCKET");
            sessionId = args.getString("SESSION_ID");
            sessionType = args.getString("SESSION_TYPE");
        }
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(getString(R.string.study_saver));
        builder.setMessage(getString(R.string.mid_study_format, documentTitle));

        // Listener for resume click
        builder.setPositiveButton(getString(R.string.resume),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Log.i(TAG, "Clicked 'Resume'");

                        // Session fields are passed on under the same keys they arrived with, plus
                        // the two flags marking this as a resumed study start.
                        NavigationItem item = new NavigationItem(
                                DeckPageFragment.class, documentTitle);
                        Bundle bundle = new Bundle();
                        bundle.putInt("ID", documentId);
                        bundle.putString("TITLE",
                                documentTitle);
                        bundle.putString("SESSION_ID",
                                sessionId);
                        bundle.putString("SESSION_BUCKET",
                                sessionBucket);
                        bundle.putString("SESSION_TYPE", sessionType);
                        bundle.putBoolean(
                                "START_STUDY_SESSION",
                                true);
                        bundle.putBoolean(
                                "IS_RESUMED_SESSION",
                                true);
                        item.setBundle(bundle);
                        item.setAddToBackStack(true);

                        SbActivityHelper.getInstance().replaceFragment(
                                getActivity(), item);
                    }
                });

        // Listener for "end it" click
        builder.setNegativeButton(getString(R.string.end_it),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Log.i(TAG, "Clicked 'End it'");

                        new EndStudySessionTask().execute();
                    }
                });
        // DialogFragment sets its own cancelable flag (true) on the dialog when it shows it, so
        // this does not stop Back from closing it; the key listener below also ends the session.
        builder.setCancelable(false);

        Dialog dialog = builder.create();
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent event) {
                // Back ends the session once, on key release
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    new EndStudySessionTask().execute();
                }
                // The event is left unconsumed, so Back then also closes the dialog.
                return false;
            }
        });

        return dialog;
    }

    /**
     * Adds the dialog with a commit that allows state loss, so it can be
     * shown even after the activity state has been saved.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    /**
     * Not supported; does not show the dialog and returns -1.
     */
    @Override
    public int show(FragmentTransaction transaction, String tag) {
        return -1;
    }

    /**
     * Task to end the current study session.
     */
    private class EndStudySessionTask extends AsyncTask<Void, Void, Void> {
        /**
         * Failures are only logged; the user sees no result of ending the session either way.
         */
        protected Void doInBackground(Void... args) {
            try {
                // sessionId is "" only when the fragment was created without arguments.
                Scoring.endSession(PreferenceUtils.getToken(), sessionId);
            } catch (SbException e) {
                Log.e(TAG, "Unable to end study session.", e);
            }
            return null;
        }
    }
}
