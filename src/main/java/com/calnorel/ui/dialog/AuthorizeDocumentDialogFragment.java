/*
 * Asks for a document password and checks it against the server for documentId, reporting back to
 * the target fragment through AuthorizeDocumentDialogCallback. The check runs in an AsyncTask. A
 * wrong password leaves the dialog open with an error toast so the user can retry, while a correct
 * one calls onAuthorizeResult(true) and dismisses the dialog. Cancel reports
 * onAuthorizeResult(false), and a Request access button, offered only when a creator id was
 * passed, calls onRequestAccess. The target must implement the callback interface, because the
 * instanceof checks drop every result for any other target.
 */
package com.calnorel.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.calnorel.R;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.Documents;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;

public class AuthorizeDocumentDialogFragment extends SbDialogFragment {

    private static final String TAG = SbDialogFragment.class.getSimpleName();

    private EditText password;
    /**
     * Both ids default to -1 when the arguments lack them; a creatorId of -1 hides the Request
     * access button.
     */
    private int documentId = -1;
    private int creatorId = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Documents.authorizeDocument requires documentId
        Bundle args = getArguments();
        if (args != null) {
            documentId = args.getInt("DOCUMENT_ID", -1);
            creatorId = args.getInt("CREATOR_ID", -1);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // set retains instance so screen rotation won't cause the dialog to disappear
        setRetainInstance(true);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View dialogView = inflater.inflate(R.layout.dialog_authorize_document, null);

        password = (EditText) dialogView.findViewById(R.id.password);

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(dialogView);

        // Passing null here and attaching the click through
        // setNonAutomaticDismissButtonClickHandler lets the task decide when the dialog closes:
        // only the success path in onPostExecute calls dismiss.
        builder.setPositiveButton(R.string.authorize, null);
        setNonAutomaticDismissButtonClickHandler(DialogInterface.BUTTON_POSITIVE, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AuthorizeDocumentTask().execute();
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Fragment fragment = getTargetFragment();
                if (fragment instanceof AuthorizeDocumentDialogCallback) {
                    ((AuthorizeDocumentDialogCallback) fragment).onAuthorizeResult(false);
                }
            }
        });

        // Example: arguments with CREATOR_ID 42 add a third button, while without that key the
        // dialog shows only Authorize and Cancel.
        if (creatorId != -1) {
            builder.setNeutralButton(R.string.request_access, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Fragment fragment = getTargetFragment();
                    if (fragment instanceof AuthorizeDocumentDialogCallback) {
                        ((AuthorizeDocumentDialogCallback) fragment).onRequestAccess();
                    }
                }
            });
        }

        builder.setTitle(R.string.auth_doc);

        return builder.create();
    }

    // commits allowing state loss so showing the dialog after the state is saved does not fail
    @Override
    public void show(FragmentManager fm, String tag) {
        // Adds the fragment through its own transaction instead of calling super.show, so the
        // commit can tolerate state loss.
        android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public int show(android.support.v4.app.FragmentTransaction transaction, String tag) {
        // Override super behavior and return -1 without showing
        return -1;
    }

    private class AuthorizeDocumentTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... arg0) {
            // Starts false so that an SbException from the server call is treated like a wrong
            // password.
            Boolean authorized = false;
            try {
                authorized = Documents.authorizeDocument(PreferenceUtils.getToken(), documentId, password.getText().toString());
            } catch (SbException e) {
                Log.d(TAG, "Unable to authorize document", e);
            }

            return authorized;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // On failure the dialog stays open and the password field keeps its text for another
            // attempt.
            if (!result) {
                // show error
                Toast.makeText(mAppContext, R.string.error_password, Toast.LENGTH_LONG).show();
            } else {
                // result is correct
                Fragment fragment = getTargetFragment();
                if (fragment instanceof AuthorizeDocumentDialogCallback) {
                    ((AuthorizeDocumentDialogCallback) fragment).onAuthorizeResult(true);
                }

                AuthorizeDocumentDialogFragment.this.dismiss();
            }
        }
    }

    /**
     * Implemented by the target fragment. onAuthorizeResult gets false from Cancel and true after
     * a successful check, and onRequestAccess fires only from the neutral button.
     */
    public interface AuthorizeDocumentDialogCallback {
        public void onAuthorizeResult(boolean authorized);

        public void onRequestAccess();
    }
}
