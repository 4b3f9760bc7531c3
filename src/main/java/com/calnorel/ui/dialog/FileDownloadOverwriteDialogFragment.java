/*
 * Asks whether to replace a file that already exists; the base class's downloadFile opens it with
 * TITLE and URL arguments. Yes repeats the download with overwrite on, which deletes the old file
 * first, and No just closes the dialog.
 */
package com.calnorel.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.calnorel.R;

public class FileDownloadOverwriteDialogFragment extends FileDownloadBaseDialogFragment {
  private String url = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    url = null;
    Bundle args = getArguments();
    if (args != null) {
      url = args.getString("URL");
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle(R.string.overwrite_file);
    builder.setMessage(title);
    builder.setPositiveButton(getString(R.string.yes_only), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // With overwrite true, the existing-file check is bypassed and the download is enqueued
        // directly.
        downloadFile(url, true);
      }
    });
    builder.setNegativeButton(getString(R.string.no_only), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        FileDownloadOverwriteDialogFragment.this.dismiss();
      }
    });

    return builder.create();
  }
}
