/*
 * Builds an alert dialog fragment that shows a title, an OK button and an image loaded from the
 * URL held in the version_info_url string resource.
 */
package com.calnorel.ui.profile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calnorel.R;
import com.calnorel.ui.dialog.SbDialogFragment;

public class VersionInfoPreference extends SbDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Inflated with a null parent because the dialog takes the view through setView.
        View view = getActivity().getLayoutInflater().inflate(R.layout.preference_version_info, null);

        ImageView imageView = (ImageView) view.findViewById(R.id.image);
        ImageLoader.getInstance().displayImage(getString(R.string.version_info_url), imageView);

        builder.setView(view);
        // A null listener means OK only dismisses the dialog.
        builder.setPositiveButton(R.string.ok, null);
        builder.setTitle(getString(R.string.version_info_title));
        return builder.create();
    }

}
