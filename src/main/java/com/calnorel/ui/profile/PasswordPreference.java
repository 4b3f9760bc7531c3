/*
 * Shows a settings row that opens a three-field dialog and, when the user confirms and the two new
 * passwords match, changes the password on a background thread. onBindDialogView binds the old,
 * new and repeated EditText fields each time the dialog view is built. onDialogClosed reads those
 * fields after an OK press and either shows a mismatch toast or starts ChangePasswordTask. The
 * task reads the same fields off the UI thread, sends them with the stored token through
 * ChangePassword.changePassword and reports the outcome as a toast.
 */
package com.calnorel.ui.profile;

import android.content.Context;
import android.os.AsyncTask;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calnorel.R;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.ChangePassword;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;

public class PasswordPreference extends DialogPreference {
    private static final String TAG = PasswordPreference.class.getSimpleName();

    /**
     * Kept from the constructor so the task can still show toasts after the dialog has closed.
     */
    private Context mContext;

    private EditText passwordOld;
    private EditText passwordNew;
    private EditText passwordNewRepeated;

    public PasswordPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setDialogLayoutResource(R.layout.preference_password);
        setPositiveButtonText(android.R.string.ok);
        setNegativeButtonText(android.R.string.cancel);
        setDialogIcon(null);
        setLayoutResource(R.layout.preference_row);
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);
        // The preference_row layout has a title and a value TextView, and the summary is shown in
        // the value slot.
        TextView title = (TextView) view.findViewById(R.id.preferenceTitle);
        title.setText(getTitle());

        TextView value = (TextView) view.findViewById(R.id.preferenceValue);
        value.setText(getSummary());
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        passwordOld = (EditText) view.findViewById(R.id.passwordOld);
        passwordNew = (EditText) view.findViewById(R.id.passwordNew);
        passwordNewRepeated = (EditText) view.findViewById(R.id.passwordNewRepeated);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if(positiveResult) {
            // Only the new and repeated entries are compared here, so two empty fields count as a
            // match and go on to the server call.
            if(!passwordNew.getText().toString().equals(passwordNewRepeated.getText().toString())) {
                Toast.makeText(mContext, R.string.make_sure_passwords, Toast.LENGTH_LONG).show();
            } else {
                // doInBackground ignores its parameters, so the two nulls carry nothing.
                new PasswordPreference.ChangePasswordTask().execute(new Void[]{null, null});
            }
        }
    }


    private class ChangePasswordTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean success = false;
            try {
                // A thrown SbException leaves success false, so a server refusal and an exception
                // both end in the same error toast.
                success = ChangePassword.changePassword(PreferenceUtils.getToken(), passwordOld.getText().toString(), passwordNew.getText().toString());
            } catch(SbException e) {
                Log.e(TAG, "Unable to change password.", e);
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the UI thread, and result is never null because doInBackground always
            // returns a boxed boolean.
            if ( result ) {
                Toast.makeText(mContext, R.string.password_change_success, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(mContext, R.string.error_change_pass, Toast.LENGTH_LONG).show();
            }
        }
    }
}
