/*
 * Shows a dialog that asks for a folder title and rejects an empty title or one that matches a
 * name already in the supplied content list. A title that passes both checks creates the folder
 * under the parent id taken from the arguments. onCreate must run before the Save tap, since it
 * fills parentId and contentList from the argument bundle. The server call runs on the AsyncTask
 * background thread, and the outcome is both toasted and posted on the default EventBus as an
 * AddFolderEvent, so listeners learn of success or failure without holding a reference to this
 * fragment.
 */
package com.calnorel.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.sb.data.client.ContentNode;
import com.sb.data.client.document.storage.FolderKey;
import com.calnorel.R;
import com.calnorel.events.AddFolderEvent;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.AddFolder;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

public class AddFolderDialogFragment extends SbDialogFragment {

    private static final String TAG = AddFolderDialogFragment.class.getSimpleName();

    private EditText folderTitle;
    /**
     * Parent folder id sent to the server; it stays 0 when the arguments hold no PARENT_ID.
     */
    private int parentId = 0;
    /**
     * Sibling nodes used only for the duplicate-name check; a null list turns the check off.
     */
    private List<ContentNode> contentList = null;

    @Override
    public void setTargetFragment(Fragment fragment, int requestCode) {
        super.setTargetFragment(fragment, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            parentId = args.getInt("PARENT_ID", 0);
            // The unchecked cast assumes the caller stored a serializable List of ContentNode
            // under this key.
            contentList = (List<ContentNode>) args.getSerializable("CONTENT_NODE_LIST");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // set retains instance so screen rotation won't cause the dialog to disappear
        setRetainInstance(true);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View dialogView = inflater.inflate(R.layout.dialog_add_folder, null);

        folderTitle = (EditText) dialogView.findViewById(R.id.title);
        // show keyboard when dialog appears
        folderTitle.requestFocus();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(dialogView);

        builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The checks run in order: an empty title first, then a clash with an existing
                // name, and only a title that passes both starts the task.
                if (folderTitle.length() == 0) {
                    Toast.makeText(mAppContext, R.string.error_folder_title_required, Toast.LENGTH_SHORT).show();
                } else if (!verifyFolderName(folderTitle.getText().toString())) {
                    Toast.makeText(mAppContext, R.string.error_folder_already_exists, Toast.LENGTH_SHORT).show();
                } else {
                    new AddFolderTask().execute();
                }
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // cancel the dialog
                AddFolderDialogFragment.this.dismiss();
            }
        });

        builder.setTitle(R.string.add_folder);

        return builder.create();
    }

    /**
     * Returns true when no node in contentList has exactly this name. The comparison is
     * String.equals, so it is case-sensitive: with names Docs and Work, the title docs passes
     * while Docs is rejected.
     */
    private boolean verifyFolderName(String name) {
        if (contentList == null) {
            return true;
        }
        for (ContentNode node : contentList) {
            if (node.getName().equals(name)) {
                return false;
            }
        }
        return true;
    }

    private class AddFolderTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... arg0) {
            // Starts false so that a thrown SbException reaches onPostExecute as a failure.
            Boolean successful = false;
            try {
                successful = AddFolder.addFolder(PreferenceUtils.getToken(), folderTitle.getText(), new FolderKey(parentId));
            } catch (SbException e) {
                Log.e(TAG, "Unable to add folder '" + folderTitle.getText() + "' to " + parentId);
            }
            return successful;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the UI thread after doInBackground; the same flag drives both the toast and
            // the event payload.
            if (result) {
                Toast.makeText(mAppContext, R.string.folder_added, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(mAppContext, R.string.error_add_folder, Toast.LENGTH_LONG).show();
            }

            // Posted for success and failure alike, carrying the result flag.
            EventBus.getDefault().post(new AddFolderEvent(result));
        }
    }
}
