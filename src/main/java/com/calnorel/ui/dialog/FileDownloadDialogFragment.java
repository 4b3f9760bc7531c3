/*
 * Offers a choice between downloading a document's original file and a PDF version; each button
 * appears only when its URL argument was given. Both paths call the base class's downloadFile
 * without overwrite, so an existing file leads to the overwrite prompt.
 */
package com.calnorel.ui.dialog;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.calnorel.R;
import com.calnorel.ui.activity.SbActivityHelper;
import com.calnorel.util.OfflineEventTrackerUtils;
import com.calnorel.util.PreferenceUtils;

/**
 * Extends DialogFragment to provide support for downloading files
 */
@TargetApi(9)
public class FileDownloadDialogFragment extends FileDownloadBaseDialogFragment {
  private final static String TAG = FileDownloadDialogFragment.class.getSimpleName();
  private String pdfUrl = null;
  /**
   * Null when the argument is absent, which hides the original-file button.
   */
  private String originalUrl = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bundle args = getArguments();
    if (args != null) {
      pdfUrl = args.getString("PDF_URL");
      originalUrl = args.getString("ORIGINAL_URL");
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle(R.string.download);
    // The message shows the title the base class read from the arguments.
    builder.setMessage(title);

    if(originalUrl != null) {
      builder.setPositiveButton(getString(R.string.orig_file), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          downloadFile(originalUrl, false);
        }
      });
    }
    if(pdfUrl != null) {
      builder.setNeutralButton(getString(R.string.pdf_file), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // The PDF is downloaded only for Pro users; others get an offline billing notice and the
          // upgrade screen instead.
          if (PreferenceUtils.isSBPro()) {
            downloadFile(pdfUrl, false);
          } else {
            OfflineEventTrackerUtils.notifyBillingDownloadMaterials();
            SbActivityHelper.getInstance().showUpgradeActivity(getActivity());
          }
        }
      });
    }

    builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // Explicit dismiss; the dialog would also close on its own after any button click.
        FileDownloadDialogFragment.this.dismiss();
      }
    });
    return builder.create();
  }
}
