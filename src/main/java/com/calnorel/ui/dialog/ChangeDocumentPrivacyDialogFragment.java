/*
 * Lets the user pick a document privacy level among public, private and protected, and hands the
 * choice plus a password to the target fragment's ChangeDocumentPrivacyDialogCallback. The current
 * level arrives as an enum name in the arguments and preselects a radio button. The password pair
 * is shown only while the protected button is checked, and updatePasswordVisibility toggles it.
 * Save validates the pair only for the protected level. On a bad pair the dialog stays open;
 * otherwise the callback runs and the dialog is dismissed.
 */
package com.calnorel.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.sb.data.client.common.StringUtils;
import com.sb.data.client.document.DocumentBase.DOC_PRIVACY;
import com.calnorel.R;

public class ChangeDocumentPrivacyDialogFragment extends SbDialogFragment {
    private static final String TAG = ChangeDocumentPrivacyDialogFragment.class.getSimpleName();

    private RadioButton publicButton;

    private EditText password;
    private EditText passwordRepeated;
    private RadioButton privateButton;
    private RadioButton protectedButton;

    /**
     * Holds the starting level from the arguments, then is overwritten from the radio buttons on
     * each Save.
     */
    private DOC_PRIVACY documentPrivacy = DOC_PRIVACY.PUBLIC;

    public interface ChangeDocumentPrivacyDialogCallback {
        void onChangeDocumentPrivacy(DOC_PRIVACY privacy, String password);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // get current document privacy
        Bundle args = getArguments();
        if (args != null) {
            String documentPrivacyString = args.getString("DOCUMENT_PRIVACY");
            if (documentPrivacyString != null) {
                // valueOf needs an exact enum constant name; any other string throws
                // IllegalArgumentException.
                documentPrivacy = DOC_PRIVACY.valueOf(documentPrivacyString);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // set retains instance so screen rotation won't cause the dialog to disappear
        setRetainInstance(true);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View dialogView = inflater.inflate(R.layout.dialog_change_document_privacy, null);

        publicButton = (RadioButton) dialogView.findViewById(R.id.privacyPublicButton);
        publicButton.setText(StringUtils.titleCase(DOC_PRIVACY.PUBLIC.name()));

        privateButton = (RadioButton) dialogView.findViewById(R.id.privacyPrivateButton);
        privateButton.setText(StringUtils.titleCase(DOC_PRIVACY.PRIVATE.name()));

        protectedButton = (RadioButton) dialogView.findViewById(R.id.privacyProtectedButton);
        protectedButton.setText(StringUtils.titleCase(DOC_PRIVACY.PROTECTED.name()));

        // Any level other than PUBLIC or PRIVATE preselects the protected button.
        if (documentPrivacy == DOC_PRIVACY.PUBLIC) {
            publicButton.setChecked(true);
        } else if (documentPrivacy == DOC_PRIVACY.PRIVATE) {
            privateButton.setChecked(true);
        } else {
            protectedButton.setChecked(true);
        }
        // The listener is attached after the initial setChecked, so it does not fire before the
        // password fields are looked up. Only the protected button needs a listener, since its
        // checked state alone decides whether the fields show.
        protectedButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updatePasswordVisibility();
            }
        });

        password = (EditText) dialogView.findViewById(R.id.password);
        passwordRepeated = (EditText) dialogView.findViewById(R.id.passwordRepeated);

        // Sets the visibility for the preselected level, because the listener was not yet attached
        // when that button was checked.
        updatePasswordVisibility();

        builder.setView(dialogView);

        builder.setPositiveButton(R.string.save, null);
        setNonAutomaticDismissButtonClickHandler(DialogInterface.BUTTON_POSITIVE, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (publicButton.isChecked()) {
                    documentPrivacy = DOC_PRIVACY.PUBLIC;
                } else if (privateButton.isChecked()) {
                    documentPrivacy = DOC_PRIVACY.PRIVATE;
                } else {
                    documentPrivacy = DOC_PRIVACY.PROTECTED;
                }
                // Example: protected with abc and abd fails, as does an empty first field, while
                // abc and abc passes. A failure clears both fields and refocuses the first one.
                if (documentPrivacy == DOC_PRIVACY.PROTECTED &&
                        (password.getText().length() == 0 || !password.getText().toString().equals(passwordRepeated.getText().toString()))) {
                    password.setText("");
                    passwordRepeated.setText("");
                    password.requestFocus();

                    // display error
                    Toast.makeText(mAppContext, R.string.error_passwords_mismatch, Toast.LENGTH_LONG).show();
                } else {
                    // The callback receives the first field's text for every level, not only for
                    // protected.
                    Fragment fragment = getTargetFragment();
                    if (fragment instanceof ChangeDocumentPrivacyDialogCallback) {
                        ((ChangeDocumentPrivacyDialogCallback) fragment).onChangeDocumentPrivacy(documentPrivacy, password.getText().toString());
                    }
                    ChangeDocumentPrivacyDialogFragment.this.dismiss();
                }
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // cancel the dialog
                ChangeDocumentPrivacyDialogFragment.this.dismiss();
            }
        });

        builder.setTitle(R.string.change_priv);

        return builder.create();
    }

    /**
     * Checking protected also empties both fields, so switching away and back discards any typed
     * password; unchecking only hides them.
     */
    private void updatePasswordVisibility() {
        if (protectedButton.isChecked()) {
            password.setVisibility(View.VISIBLE);
            passwordRepeated.setVisibility(View.VISIBLE);
            password.setText("");
            passwordRepeated.setText("");
            password.requestFocus();
        } else {
            password.setVisibility(View.GONE);
            passwordRepeated.setVisibility(View.GONE);
        }
    }
}
