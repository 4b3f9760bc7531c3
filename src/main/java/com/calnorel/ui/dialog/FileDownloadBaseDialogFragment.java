/*
 * Provides the download step shared by the download dialogs: subclasses call downloadFile from
 * their button handlers with a URL. It then either hands the file to the system DownloadManager,
 * asks whether to overwrite an existing copy, or reports that storage is not writable. The title
 * from the arguments doubles as the download's notification title. The held activity is refreshed
 * on attach and on create, and the settings prompt's button uses it.
 */
package com.calnorel.ui.dialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.calnorel.R;
import com.calnorel.events.PermissionsChangeEvent;
import com.calnorel.util.FileUtils;

import de.greenrobot.event.EventBus;

import java.io.File;

/**
 * Manages downloads
 */
@TargetApi(9)
public abstract class FileDownloadBaseDialogFragment extends SbDialogFragment {
  private final static String TAG = FileDownloadBaseDialogFragment.class.getSimpleName();
  private Activity activity;
  /**
   * Replaced by the TITLE argument whenever arguments exist, which makes it null if that key is
   * missing.
   */
  protected String title = "file";
  private DownloadManager downloadManager;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setRetainInstance(true);

    Bundle args = getArguments();
    if (args != null) {
      title = args.getString("TITLE");
    }
    activity = getActivity();
    downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    this.activity = activity;
  }

  protected void downloadFile(String url, boolean overwrite) {
    if(!FileUtils.isExternalStorageWritable()) {
      // On Android M and later, unwritable storage is treated as a missing permission, so the user
      // is also offered the app settings screen.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        Toast.makeText(mAppContext, R.string.error_dnld_sdcard_perms, Toast.LENGTH_LONG).show();
        settingsDialog();
      } else {
        Toast.makeText(mAppContext, R.string.error_dnld_sdcard, Toast.LENGTH_LONG).show();
      }
    } else {
      // Only the name of the URL's last path segment is kept; for a URL path ending in
      // /docs/notes.pdf the target is notes.pdf inside the download directory.
      final String filepath = FileUtils.getDownloadDirectory() + "/" + new File("/" + Uri.parse(url).getLastPathSegment()).getName();
      File file = new File(filepath);
      if (file.exists() && !overwrite) {
          // This dialog closes and the overwrite dialog takes over, carrying the same title and
          // URL so it can repeat the call with overwrite set.
          dismiss();

          Bundle bundle = new Bundle();
          bundle.putString("TITLE", title);
          bundle.putString("URL", url);

          FileDownloadOverwriteDialogFragment fragment = new FileDownloadOverwriteDialogFragment();
          fragment.setArguments(bundle);
          fragment.show(getFragmentManager(), FileDownloadOverwriteDialogFragment.class.getSimpleName());
      } else {
        if (file.exists()) {
          // The existing file is removed so the new download lands on the same path.
          new File(filepath).delete();
        }
        // The download may use Wi-Fi or mobile data and is written straight to the computed file
        // path.
        DownloadManager.Request req = new DownloadManager.Request(Uri.parse(url))
            .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
            .setTitle(title)
            .setDescription("Downloading...")
            .setDestinationUri(Uri.parse("file://" + filepath));

        downloadManager.enqueue(req);
      }
    }
  }

  private void settingsDialog() {
    AlertDialog.Builder alertDialogBuilder = new
        AlertDialog.Builder(this.getActivity(),
        android.R.style.Theme_DeviceDefault_Light_Dialog);

    alertDialogBuilder.setTitle(this.getString(R.string.perms_storage_check));

    alertDialogBuilder
        .setMessage(this.getString(R.string.error_dnld_sdcard_message))
        .setCancelable(true)
        .setPositiveButton(R.string.allow_only, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            i.addCategory(Intent.CATEGORY_DEFAULT);
            i.setData(Uri.parse("package:" + activity.getPackageName()));
            activity.startActivity(i);
            dialog.cancel();
            // Posted after the settings screen is launched, so listeners can react to a possible
            // permission change.
            EventBus.getDefault().post(new PermissionsChangeEvent());
          }
        }).setNegativeButton(R.string.dismiss_only, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
      }
    });

    // create alert dialog
    AlertDialog alertDialog = alertDialogBuilder.create();

    // show it
    alertDialog.show();
  }
}
