/*
 * Shows one folder's contents, named by fragment arguments, and lets the user study decks or
 * delete the folder. onCreateView reads title and folderId from the arguments. Loader id 0 then
 * loads the folder's materials through MyMaterialsLoader, and updateContent scans the result for a
 * deck to reveal the study menu item. Deleting runs from the menu item to a confirmation dialog,
 * then to onActivityResult, then to DeleteFolderTask in the background. That task either refreshes
 * through activityHelper or shows an error dialog.
 */
package com.calnorel.ui.folder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;
import com.sb.data.client.ContentNode;
import com.sb.data.client.document.DocumentBase;
import com.calnorel.R;
import com.calnorel.exception.SbException;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;
import com.calnorel.loader.MyMaterialsLoader;
import com.calnorel.loader.SbLoaderResult;
import com.calnorel.openapi.UserClasses;
import com.calnorel.ui.backpack.AbstractFolderFragment;
import com.calnorel.ui.dialog.ConfirmDialogFragment;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.StringUtils;

import java.util.List;

public class FolderFragment extends AbstractFolderFragment {
    private static final String TAG = FolderFragment.class.getSimpleName();

    private static final String TAG_CONFIRM_REMOVE = "TAG_CONFIRM_REMOVE";
    private static final int REQUEST_CONFIRM_DELETE = 1;

    private MenuItem menuStudy;
    /**
     * Bridges the two possible orders of menu creation and data arrival: whichever of
     * onCreateOptionsMenu and updateContent runs second applies the deck visibility.
     */
    private boolean hasDeck;

    public FolderFragment() {
        // Starts empty so the empty-text and confirmation formats still have a value when no
        // arguments are supplied.
        title = "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            Log.logBundle(TAG, args, "onCreateView", "bundle");
            // Read before delegating to the base class, so the later empty text, loader and delete
            // steps all see these values.
            title = args.getString("FOLDER_NAME");
            folderId = args.getString("FOLDER_ID");

            // Skipped when the id is null or empty, so the previously recorded folder key is left
            // in place.
            if (!StringUtils.isNullOrEmpty(folderId)) {
                Crashlytics.setString("LAST_FOLDER_ID", folderId);
            }
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setDivider(null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The folder title is substituted into the empty-text resource format, so the message
        // names the folder being viewed.
        String emptyText = String.format(getResources().getString(R.string.empty_text_format), title);
        setEmptyText(emptyText);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.folder_contribute, menu);

        menuStudy = menu.findItem(R.id.study);
        // hasDeck is still false if the content has not loaded yet; updateContent turns the item
        // on later.
        menuStudy.setVisible(hasDeck);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            // Returns true to consume the click; every other item id is handled by the base class.
            case R.id.delete:
                trackEvent(EventCategory.CLASS_VIEW, EventAction.MENU_ITEM_CLICK, "delete");
                removeFolderWithConfirmation(R.string.confirm_class_delete_format);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * doInBackground returns early only when removeClass reports success, so onPostExecute runs
     * and refreshes. A false result or an SbException falls through to cancel(false). AsyncTask
     * then calls onCancelled instead of onPostExecute, on the UI thread.
     */
    private class DeleteFolderTask extends AsyncTask<Void, Void, Void> {
        String mToken;
        String mClassId;
        Context mContext;
        /**
         * Passed as the last argument of removeClass; this fragment always constructs the task
         * with true.
         */
        boolean mDelete;

        public DeleteFolderTask(String token, String classId, boolean delete, Context context) {
            mToken = token;
            mClassId = classId;
            mDelete = delete;
            mContext = context;
        }

        @Override
        protected Void doInBackground(Void... params) {
            boolean removed = false;
            try {
                // Only SbException is caught here; any other exception thrown by the call is not
                // handled.
                removed = UserClasses.removeClass(mToken, mClassId, mDelete);
                if (removed) {
                    return null;
                }
            } catch(SbException e) {
                Log.e(TAG, "Error removing class:", e);
            }
            // the error dialog is shown from onCancelled on the UI thread
            cancel(false);

            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            showErrorDialog();
        }

        /**
         * The builder uses the Context captured at construction (the activity), while the message
         * text comes from the fragment's resources.
         */
        private void showErrorDialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage(getString(R.string.remove_class_error))
                    .setPositiveButton(android.R.string.ok, null);
            AlertDialog dialog = builder.create();
            dialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Reached only when the task was not cancelled, which means removeClass returned true.
            activityHelper.showRecents(getActivity());
            activityHelper.refreshClassesInterests(getActivity());
        }
    };


    /**
     * The title is substituted into the given format. The fragment passes itself as target with
     * REQUEST_CONFIRM_DELETE, so the user's answer returns through onActivityResult.
     */
    private void removeFolderWithConfirmation(int confirmMessageFormatId) {
        String confirmMessage = String.format(getString(confirmMessageFormatId), title);
        ConfirmDialogFragment.show(confirmMessage,
                this, REQUEST_CONFIRM_DELETE, TAG_CONFIRM_REMOVE, getFragmentManager());
    }

    @Override
    public Loader<SbLoaderResult<List<ContentNode>>> onCreateLoader(int id, Bundle args) {

        // The base class's loader is discarded. Only id 0 yields a loader here; any other id
        // returns null.
        super.onCreateLoader(id,args);
        Loader<SbLoaderResult<List<ContentNode>>> loader = null;
        if (id == 0) {
            loader = new MyMaterialsLoader(getActivity(),
                    PreferenceUtils.getToken(), folderId);
        }
        return loader;
    }

    @Override
    protected void updateContent(List<ContentNode> data) {
        super.updateContent(data);
        if (data != null) {
            // If the menu is not built yet, a found deck is applied when it is built. Visibility is
            // only ever switched on here, never back off.
            if (data != null
                    && data.size() > 0) {
                // Nodes that are not DocumentBase are skipped. The scan stops at the first deck,
                // because one deck is enough to show the item.
                for (ContentNode node : data) {
                    if (node instanceof DocumentBase) {
                        DocumentBase doc = (DocumentBase) node;
                        if (doc.getType() == DocumentBase.DOC_TYPE.DECK) {
                            hasDeck = true;
                            if (menuStudy != null) {
                                menuStudy.setVisible(true);
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a confirmed delete starts the task. A cancelled confirmation, or any other request
        // code, goes to the base class.
        if (requestCode == REQUEST_CONFIRM_DELETE
                && resultCode == Activity.RESULT_OK) {

            // The delete flag is always true. The activity is the context the task uses for its
            // error dialog.
            DeleteFolderTask removeFolderTask = new DeleteFolderTask(PreferenceUtils.getToken(), folderId, true, getActivity());

            removeFolderTask.execute();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
