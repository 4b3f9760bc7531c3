/*
 * Asks the user to confirm removing a document and, on OK, removes it through
 * Documents.removeBookmark on a background task. The document id and title come from the fragment
 * arguments read in onCreate, and onCreateDialog builds the confirm dialog from them. The task
 * shows the outcome as a toast. It then passes the success flag to the target fragment when that
 * fragment implements RefreshDialogCallback, and dismisses the dialog. The instance is retained,
 * so its fields survive the activity being recreated while the task runs.
 */
package com.calnorel.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.calnorel.R;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.Documents;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;

public class RemoveDocumentDialogFragment extends SbDialogFragment {
    private static final String TAG = RemoveDocumentDialogFragment.class
            .getSimpleName();

    /**
     * -1 means no document was given, and the OK handler checks for it before starting the
     * removal.
     */
    private int documentId;
    private String documentTitle;

    public RemoveDocumentDialogFragment() {
        documentId = -1;
        documentTitle = null;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);

        Bundle args = getArguments();
        if (args != null) {
            // getInt returns 0, not -1, when the key is missing from a non-null bundle, so the -1
            // marker only survives when there are no arguments at all.
            documentId = args.getInt("DOCUMENT_ID");
            documentTitle = args.getString("DOCUMENT_TITLE");
        }
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(getActivity().getString(R.string.remove_space) + " " + documentTitle + "?");

        builder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog,
                            final int which) {
                        if (documentId != -1) {
                            // The OK button closes the dialog at once, as AlertDialog buttons do
                            // by default, and the task dismisses the fragment again when the
                            // request ends.
                            new RemoveDocumentTask().execute();
                        } else {
                            Log.e(TAG, "null documentId");
                        }
                    }
                });

        builder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog,
                            final int which) {
                        dismiss();
                    }
                });

        return builder.create();
    }

    private class RemoveDocumentTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(final Void... params) {
            boolean success = false;
            try {
                // Runs off the UI thread; an SbException leaves success false, which picks the
                // error toast.
                Documents.removeBookmark(PreferenceUtils.getToken(), documentId);
                success = true;
            } catch (SbException e) {
                Log.e(TAG, "Unable to remove document " + documentId, e);
            }
            return success;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            if (result) {
                Toast.makeText(mAppContext, R.string.doc_removed,
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mAppContext, R.string.error_remove_doc,
                        Toast.LENGTH_SHORT).show();
            }
            // The target fragment gets the result whether or not the removal succeeded, and it is
            // told before the dialog is dismissed.
            Fragment f = getTargetFragment();
            if (f instanceof RefreshDialogCallback) {
                ((RefreshDialogCallback) f).onRefreshResult(result);
            }
            RemoveDocumentDialogFragment.this.dismiss();
        }
    }
}
