/*
 * Shows a non-cancelable dialog where the user names a deck, picks its parent folder and sets it
 * public or private, then saves it, discards it or leaves it as a draft. Folder lists arrive as
 * sticky EventBus events from FolderLoader while the fragment is resumed, and a picked or matched
 * folder sets folderName and folderId. Saving fills the shared document container and runs
 * AddDeckTask off the main thread. The task's result comes back as a local broadcast, so onAddDeck
 * runs only while the fragment is resumed. Results and dismissal reach the host through
 * SaveDeckDialogCallback when the activity implements it, and as EventBus events otherwise.
 */
package com.calnorel.ui.cardcreate;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.onesignal.OneSignal;
import com.sb.data.client.ContentNode;
import com.sb.data.client.EntityKey;
import com.sb.data.client.common.UserActivityEnum;
import com.sb.data.client.document.DocumentBase;
import com.sb.data.client.document.DocumentDetailContainer;
import com.sb.data.client.document.DocumentDisplay;
import com.sb.data.client.document.DocumentKey;
import com.sb.data.client.network.structure.GroupKey;
import com.sb.data.client.user.billing.PremiumLevel;
import com.calnorel.R;
import com.calnorel.events.AddDeckEvent;
import com.calnorel.events.DialogDismissStrEvent;
import com.calnorel.events.DiscardDeckEvent;
import com.calnorel.exception.SbException;
import com.calnorel.keyconstant.SourceType;
import com.calnorel.loader.FolderLoader;
import com.calnorel.openapi.Documents;
import com.calnorel.openapi.UserActivity;
import com.calnorel.retrofit.ApiV2RestClient;
import com.calnorel.ui.activity.SbActivityHelper;
import com.calnorel.ui.dialog.ProgressDialogFragment;
import com.calnorel.ui.dialog.SbDialogFragment;
import com.calnorel.ui.folderpicker.FolderPickerDialogFragment;
import com.calnorel.ui.upgrade.UpgradeInterstitialActivity;
import com.calnorel.util.ImageUtils;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.StringUtils;
import com.calnorel.util.Utils;

import de.greenrobot.event.EventBus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Implements the folder picker callback so that the picker shown from the folder row reports its
 * choice through onFolderPicked and can close this dialog through onAddClassInterest.
 */
public class SaveDeckDialogFragment extends SbDialogFragment implements
        FolderPickerDialogFragment.FolderPickerDialogCallback {

    private static final String TAG = SaveDeckDialogFragment.class.getSimpleName();

    // string variables for action types:
    private static final String ACTION_ADD_DECK = "ACTION_ADD_DECK";

    // request codes for pro pricing
    private static final int REQUEST_PRO_PRICING = 0;

    /**
     * View references are set once in initializeLayouts, which runs from onCreateDialog, so the
     * event handlers and validate assume the dialog has already been created.
     */
    private EditText deckTitle;
    private TextView parentFolderTitle;
    private TextView chooseFolderText;
    private ImageView parentFolderImage;
    private View parentFolderProgress;
    private ImageView privacyImage;
    private TextView privacyText;
    private TextView privacyTitle;
    private Button save;
    private View view;

    private String folderName;
    /**
     * Zero means no usable folder id: either the FOLDER_ID argument did not parse or nothing has
     * been picked yet. The value is sent as the deck's group key and as the target folder when
     * saving.
     */
    private int folderId;
    private String documentId;
    /**
     * Decks start public. The privacy row flips this to false only for users whose premium level
     * is not NONE.
     */
    private boolean isPublic    = true;

    private String documentTitle; /* title of document */

    /**
     * The container is shared state: save fills its DocumentDisplay before starting the task,
     * continue marks it as a draft, and the task's error log reads the name back from it.
     */
    private DocumentDetailContainer document = new DocumentDetailContainer();
    /**
     * Premium level cached in onCreate and refreshed in onActivityResult after the upgrade screen
     * returns. It decides whether the private option is allowed.
     */
    private PremiumLevel existingLevel;
    /**
     * Set only by a valid save click and cleared by discard or continue. It travels in
     * DialogDismissStrEvent so listeners can tell a save from other dismissals.
     */
    private boolean isSaved;
    // A save result that found no receiver while paused, sent again from onResume.
    private Intent pendingAddDeckResult;

    public SaveDeckDialogFragment() {
        super();
        // Gives the container a DocumentDisplay at once, so the click handlers can call
        // getDocumentDisplay without a null check on the first use.
        document.setDocumentDisplay(new DocumentDisplay());
    }

    /**
     * folderId is passed as a string and parsed in onCreate. The arguments carry no FOLDER_NAME
     * key, so a fragment built here starts with folderName null until a folder is picked or
     * matched.
     */
    public static SaveDeckDialogFragment newInstance(final String documentId, final String folderId, final String title) {
        SaveDeckDialogFragment frag = new SaveDeckDialogFragment();
        Bundle args = new Bundle();
        args.putString("DOCUMENT_ID", documentId);
        args.putString("FOLDER_ID", folderId);
        args.putString("DECK_NAME", title);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            documentId = bundle.getString("DOCUMENT_ID");
            try {
                // A null or non-numeric FOLDER_ID throws inside parseInt. The catch turns that
                // into 0, which later skips the folder lookup in onEventMainThread.
                folderId = Integer.parseInt(bundle.getString("FOLDER_ID"), 10);
            } catch (Throwable e) {
                folderId = 0;
            }
            folderName = bundle.getString("FOLDER_NAME");
            documentTitle = bundle.getString("DECK_NAME");
            // Clears any folder list left sticky by an earlier dialog. Otherwise registerSticky in
            // onResume would deliver a stale list and skip the fresh load.
            EventBus.getDefault().removeStickyEvent(FolderLoader.FoldersLoadedEvent.class);
            existingLevel = PreferenceUtils.getPremiumLevel();
        }
    }

    @NonNull
    @Override
    public AlertDialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so fields such as the chosen folder
        // and pendingAddDeckResult are not lost while the save task runs.
        setRetainInstance(true);
        AlertDialog.Builder builder =
                new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.save_deck));
        view = getActivity().getLayoutInflater().inflate(
                R.layout.dialog_save_deck, null);
        initializeLayouts();
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean isHandled = false;
                // The back key is consumed and only shows a warning. Together with
                // setCancelable(false), this leaves save, discard and continue as the only ways to
                // close the dialog.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    Toast.makeText(getActivity(), R.string.save_deck_dialog_back_warn,
                            Toast.LENGTH_SHORT).show();
                    isHandled = true;
                }
                return isHandled;
            }
        });
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Depth-first search for the node whose key id equals folderId. Nodes with a null key are not
     * matched but their children are still searched. A child list's answer is taken only when it
     * matched, so the search goes on past it. When nothing matches, the first node of the list is
     * returned, so null comes back only for an empty list.
     */
    private ContentNode findFolderById(int folderId, Iterable<ContentNode> folders) {
        // Example: for folders [A(id 1, children [B(id 5)]), C(id 7)] and folderId 5, A fails
        // hasId and the recursion into A's children returns B, which matches. With folderId 9, the
        // recursion returns B as its default, which fails hasId, so the loop goes on to C and
        // finally returns A.
        ContentNode defaultFldr = null;
        if(folders.iterator().hasNext()) {
            defaultFldr = folders.iterator().next();
        }
        for(ContentNode subFolder : folders) {
            if (hasId(subFolder, folderId)) {
                return subFolder;
            }
            if(subFolder.getChildNodes() != null && subFolder.getChildNodes().size() > 0){
                subFolder = findFolderById(folderId, subFolder.getChildNodes());
                if(subFolder != null && hasId(subFolder, folderId)){
                    return subFolder;
                }
            }
        }
        return defaultFldr != null ? defaultFldr : null;
    }

    private static boolean hasId(ContentNode folder, int folderId) {
        // getId() is unboxed to int here, so the comparison is on numeric value rather than on
        // object identity.
        return !EntityKey.isNull(folder.getKey()) && folder.getKey().getId().intValue() == folderId;
    }

    /**
     * EventBus delivers this on the main thread because of the onEventMainThread name. It is
     * received only between registerSticky in onResume and unregister in onPause.
     */
    public void onEventMainThread(FolderLoader.FoldersLoadedEvent event) {
        if (event.folders != null) {
            parentFolderProgress.setVisibility(View.GONE);
            // A single folder is taken automatically. With several folders, one is chosen only
            // when an id came in the arguments. Otherwise the user must pick one, or validate
            // flags the folder row.
            if (event.folders.size() == 1) {
                onFolderPicked(event.folders.get(0));
            } else if(folderId > 0) //looking for specific folder
            {
                onFolderPicked(findFolderById(folderId, event.folders));
            }
        } else if (event.exception != null) {
            Log.e(TAG, "Failed to load folders; will retry in 5 seconds", event.exception);
            // Retries by starting a new loader after 5000 ms. Its event reaches this handler only
            // if the fragment is still registered by then.
            new FolderLoader(EventBus.getDefault(),
                             getString(R.string.unfiled),
                             PreferenceUtils.getToken()).loadAfterDelay(5000L);
        }
    }

    private void initializeLayouts() {

        deckTitle = (EditText) view.findViewById(R.id.deckTitle);
        if (!StringUtils.isNullOrEmpty(documentTitle)){
            deckTitle.setText(documentTitle);
        }
        parentFolderTitle = (TextView) view.findViewById(R.id.parentFolderTitle);
        updateParentFolderTitle();

        chooseFolderText = (TextView) view.findViewById(R.id.parentFolderText);
        parentFolderImage = (ImageView) view.findViewById(R.id.parentFolderImage);
        // Uses the argument folder name, which may be null here, to choose the initial icon.
        // onFolderPicked replaces the icon once a real folder is known.
        parentFolderImage.setImageResource(ImageUtils.getFolderIconId(folderName, ContentNode.CONTAINER_TYPE.FOLDER));
        parentFolderProgress = view.findViewById(R.id.parentFolderProgress);
        RelativeLayout parentFolderRow = (RelativeLayout) view.findViewById(R.id.parentFolderRow);

        parentFolderRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftKeyboard();
                // The picker reports back through this fragment's FolderPickerDialogCallback
                // methods rather than through the activity.
                SbActivityHelper.getInstance().showFolderPickerDialog(getActivity(),
                                                               SaveDeckDialogFragment.this,
                                                               false, true);
            }
        });


        privacyTitle = (TextView) view.findViewById(R.id.privacyTitle);

        RelativeLayout privacyRow = (RelativeLayout) view.findViewById(R.id.privacyRow);
        privacyImage = (ImageView) view.findViewById(R.id.privacyImage);
        privacyText = (TextView) view.findViewById(R.id.privacyText);

        privacyRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftKeyboard();
                if (isPublic) {
                    // Going private needs any premium level other than NONE. Free users are logged
                    // as triggering the billing popup and sent to the upgrade screen, and privacy
                    // stays public even after returning. The user must tap again once
                    // onActivityResult has refreshed existingLevel.
                    if (existingLevel != PremiumLevel.NONE) {
                        privacyImage.setImageResource(R.drawable.ic_private);
                        privacyText.setText(R.string.make_public);
                        privacyTitle.setText(R.string.private_label);
                        isPublic = false;
                    } else {
                        UserActivity.postUserActivity(PreferenceUtils.getToken(),
                                                      UserActivityEnum.TRIGGER_BILLING_POPUP,
                                                      "private_option");
                        Intent intent = new Intent(getActivity(),
                                UpgradeInterstitialActivity.class);
                        intent.putExtra("SOURCE_TYPE", SourceType.account_page.name());
                        startActivityForResult(intent, REQUEST_PRO_PRICING);
                    }
                }
                else {
                    // Switching back to public is always allowed, whatever the premium level.
                    privacyImage.setImageResource(R.drawable.ic_public);
                    privacyText.setText(R.string.make_private);
                    privacyTitle.setText(R.string.public_label);
                    isPublic = true;
                }
            }
        });


        // initialize save button
        save = (Button) view.findViewById(R.id.saveButton);
        save.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // validate runs first and highlights missing fields. Nothing is saved and
                        // isSaved stays unchanged when it fails.
                        if (validate()) {
                            isSaved = true;
                            hideSoftKeyboard();
                            document.getDocumentDisplay().setName(deckTitle.getText().toString());
                            document.getDocumentDisplay().setType(DocumentBase.DOC_TYPE.DECK);
                            document.getDocumentDisplay().setDraft(false);
                            // documentId must be a decimal integer string here, since
                            // Integer.valueOf parses it directly.
                            document.getDocumentDisplay().setDocumentKey(new DocumentKey(Integer.valueOf(documentId).intValue()));
                            document.getDocumentDisplay().setPrivacy(isPublic ? DocumentBase.DOC_PRIVACY.PUBLIC : DocumentBase.DOC_PRIVACY.PRIVATE);
                            document.getDocumentDisplay().setOriginalGroupKey(new GroupKey(folderId));
                            // Disabling the button keeps a second tap from starting another
                            // AddDeckTask while the first is running. No shown code re-enables it,
                            // because onAddDeck dismisses the dialog.
                            save.setEnabled(false);
                            showProgressDialog(R.string.saving_deck);

                            //call async task to save the deck on the server
                            AsyncTask<DocumentDisplay, Void, DocumentKey> asyncTaskSaveDeck
                                    = new AddDeckTask();
                            asyncTaskSaveDeck
                                    .execute(
                                            document
                                                    .getDocumentDisplay());
                        }

                    }

                });

        //handle the discard click
        Button discardButton = (Button) view.findViewById(R.id.discardButton);
        discardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftKeyboard();
                // Cleared before the confirmation appears, so a later dismissal reports the deck
                // as not saved even if the user answers no.
                isSaved = false;
                new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.sure_want_discard)
                        .setNegativeButton(getString(R.string.no_only), null)
                        .setPositiveButton(getString(R.string.yes_only),
                                new DialogInterface.OnClickListener(){
                                    @Override
                                    public void onClick(DialogInterface dialog, int i){
                                        showProgressDialog(R.string.discarding_deck);
                                        // Both outcomes close the progress dialog and this dialog,
                                        // then report whether the delete succeeded: true on
                                        // success and false on failure.
                                        ApiV2RestClient.getApiV2Client().deleteDeckOrDoc(documentId, new Callback<Object>() {
                                            @Override
                                            public void success(Object o, Response response) {
                                                dismissProgressDialog();
                                                dismiss();
                                                if (getActivity() instanceof SaveDeckDialogCallback) {
                                                    ((SaveDeckDialogCallback) getActivity()).onDiscard(true);
                                                } else {
                                                    EventBus.getDefault().post(new DiscardDeckEvent(true));
                                                }
                                            }

                                            @Override
                                            public void failure(RetrofitError retrofitError) {
                                                Log.e(TAG, "api call to delete document failed, " +
                                                        "error message: " + retrofitError.getMessage());
                                                dismissProgressDialog();
                                                dismiss();
                                                if (getActivity() instanceof SaveDeckDialogCallback) {
                                                    ((SaveDeckDialogCallback) getActivity()).onDiscard(false);
                                                } else {
                                                    EventBus.getDefault().post(new DiscardDeckEvent(false));
                                                }
                                            }
                                        });
                                    }
                                })
                        .show();

            }

        });

        //handle the continue click
        Button continueButton = (Button) view.findViewById(R.id.continueButton);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isSaved = false;
                if (document != null && document.getDocumentDisplay() != null) {
                    // Marks the in-memory display as a draft. This handler sends nothing to the
                    // server.
                    document.getDocumentDisplay().setDraft(true);
                }
                dismiss();
            }
        });

    }


    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
        // The upgrade screen's result code is ignored. The stored premium level is read again so a
        // purchase made there unlocks the private option on the next tap.
        if(requestCode == REQUEST_PRO_PRICING){
            existingLevel = PreferenceUtils.getPremiumLevel();
            Log.d(TAG, "Logging: onActivityResult existingLevel " + existingLevel);
        }
    }

    private void hideSoftKeyboard() {
        Utils.hideSoftKeyboard(getDialog());
    }

    private void updateParentFolderTitle() {
        if (parentFolderTitle != null) {
            // An empty or null folder name hides the title row instead of showing blank text.
            if (!TextUtils.isEmpty(folderName)) {
                parentFolderTitle.setText(folderName);
                parentFolderTitle.setVisibility(View.VISIBLE);
            } else {
                parentFolderTitle.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setRetainInstance(true);
    }

    /**
     * Register local broadcast receiver.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Register event bus
        EventBus.getDefault().registerSticky(this);

        // Try to load folders
        if (EventBus.getDefault().getStickyEvent(FolderLoader.FoldersLoadedEvent.class) == null) {
            // A load starts only when no folder list is sticky yet. Because onCreate and onDestroy
            // clear it, each new dialog loads folders once.
            new FolderLoader(EventBus.getDefault(),
                             getString(R.string.unfiled),
                             PreferenceUtils.getToken()).load();
        }

        // Register for deck added broadcasts.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mAddDeckReceiver,
                new IntentFilter(ACTION_ADD_DECK));
        // Resends a save result that arrived while paused. This must come after registerReceiver,
        // or the broadcast would again find no receiver.
        if (pendingAddDeckResult != null) {
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(pendingAddDeckResult);
            pendingAddDeckResult = null;
        }
    }

    /**
     * Unregister local broadcast receiver.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Unregister event bus
        EventBus.getDefault().unregister(this);
        // Unregister broadcast
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mAddDeckReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Remove any folders loaded event after we destroy the dialog
        EventBus.getDefault().removeStickyEvent(FolderLoader.FoldersLoadedEvent.class);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Runs after every dismissal, including the ones made by onAddDeck and by discard, so the
        // host receives this call after onSave or onDiscard.
        if (getActivity() instanceof SaveDeckDialogCallback) {
            ((SaveDeckDialogCallback) getActivity()).onSaveDeckDialogDismiss(
                    deckTitle.getText().toString());
        } else {
            EventBus.getDefault().post(
                    new DialogDismissStrEvent(deckTitle.getText().toString(), isSaved));
        }
    }

    // show dialog fragment with progress bar
    private void showProgressDialog(int msgId) {
        // Shown under a fixed tag so dismissProgressDialog can find it later through the fragment
        // manager.
        ProgressDialogFragment.newInstance(msgId).show(getFragmentManager(), "progressDialog");
    }

    private void dismissProgressDialog() {
        ProgressDialogFragment pdf = (ProgressDialogFragment) getFragmentManager().
                findFragmentByTag("progressDialog");
        // No progress dialog may be showing, for example if it was already dismissed, so a missing
        // fragment is skipped.
        if (pdf != null) {
            pdf.dismiss();
        }
    }

    boolean validate() {
        // Both checks always run, with no early return, so an empty title and a missing folder are
        // highlighted together.
        boolean  isValid = true;

        if (TextUtils.isEmpty(deckTitle.getText())){
            // An empty title shows the required-name hint in red. Nothing shown resets that hint
            // once a title is typed.
            deckTitle.setHint(R.string.deck_name_required);
            deckTitle.setHintTextColor(getResources().getColor(R.color.red_secondary));
            isValid  = false;
        }
        if(StringUtils.isNullOrEmpty(folderName)){
            chooseFolderText.setTextColor(getResources().getColor(R.color.red_secondary));
            isValid = false;
        }
        return  isValid;
    }
    /**
     * Update folder views based on selected folder.
     *
     * @param contentNode Selected folder
     */
    @Override
    public void onFolderPicked(ContentNode contentNode) {
        // A null node is ignored and the earlier folder choice stays. findFolderById returns null
        // only for an empty list.
        if (contentNode != null) {
            folderName = contentNode.getName();
            // The key is read without a null check, so the picked node must carry a key with an
            // id.
            folderId = contentNode.getKey().getId();
            parentFolderImage.setImageResource(ImageUtils.getFolderIconId(folderName,
                    contentNode.getContainerType()));
            updateParentFolderTitle();
            // Restores the normal color after validate may have turned the choose-folder text red.
            chooseFolderText.setTextColor(getResources().getColor(R.color.gray125));

        }
    }


    /**
     * Dismisses the dialog.
     */
    @Override
    public void onAddClassInterest() {
        // Called through the folder picker callback. It closes this dialog without saving, so
        // isSaved keeps its current value.
        dismiss();
    }

    // AsyncTask to handle the saving of the deck
    private class AddDeckTask extends AsyncTask<DocumentDisplay, Void, DocumentKey> {

        @Override
        protected DocumentKey doInBackground(DocumentDisplay... params) {
            DocumentKey documentKey = null;
            try {
                DocumentDisplay document = params[0];
                // The save click always sets a DocumentKey from documentId, so a node from that
                // path is updated in place and moved to folderId. The add branch runs only for a
                // display that has no key or no id.
                if(document.getDocumentKey() != null && document.getDocumentKey().getId() != null) {
                    // existing deck
                    document.setOriginalGroupKey(new GroupKey(folderId));
                    Documents.updateDocument(
                            PreferenceUtils.getToken(),
                            document, folderId);
                    documentKey = document.getDocumentKey();
                } else {
                    // new deck
                    documentKey = Documents.addDocument(
                            PreferenceUtils.getToken(),
                            document.getType().name(),
                            document.getName(),
                            String.valueOf(folderId));
                }
            } catch (SbException e) {
                String docName = "";
                // The try block's local document is out of scope in this catch, so these calls
                // read the fragment's DocumentDetailContainer field.
                if (document.getDocumentDisplay() != null && !StringUtils
                        .isNullOrEmpty(document.getDocumentDisplay().getName())){
                    docName = document.getDocumentDisplay().getName();
                }
                Log.e(TAG, "Unable to save document '" + docName + "' to " + folderName);
            }
            return documentKey;
        }

        // After async task completes, broadcast that the deck has been added
        @Override
        protected void onPostExecute(DocumentKey result) {

            // Skips the broadcast when the fragment is no longer attached, since getActivity() is
            // needed for LocalBroadcastManager.
            if (!isAdded() || getActivity() == null)
                return;

            // The result goes out as a local broadcast, so onAddDeck runs only while
            // mAddDeckReceiver is registered, between onResume and onPause. One sent while paused
            // is kept and sent again from onResume.
            Intent intent = new Intent(ACTION_ADD_DECK);
            // A failed save sends the intent without an extra. The receiver then reads null, and
            // onAddDeck reports false.
            if (result != null) {
                intent.putExtra("DOCUMENT_ID", result);
            }
            // sendBroadcast returns false when no registered receiver matched ACTION_ADD_DECK,
            // which is the case while paused. Only the latest such intent is kept.
            if (!LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent)) {
                pendingAddDeckResult = intent;
            }
        }
    }

    // handle logic after deck is added
    private void onAddDeck(DocumentKey documentKey) {
        dismissProgressDialog();
        // Sends the time in whole seconds since the epoch, after a save attempt, whether it
        // succeeded or not. For example, 1234567890123 ms becomes the string 1234567890.
        OneSignal.sendTag("last_created_date",
                Long.toString(System.currentTimeMillis() / 1000L));
        // A non-null key means the save succeeded. The activity callback takes priority, and the
        // AddDeckEvent is posted only when the activity does not implement the interface.
        if (getActivity() instanceof SaveDeckDialogCallback) {
            ((SaveDeckDialogCallback) getActivity()).onSave((documentKey != null));
        } else {
            // Notify any listeners the that deck got added
            EventBus.getDefault().post(new AddDeckEvent((documentKey != null)));
        }
        // Dismissal triggers onDismiss, which then reports the title together with isSaved, which
        // is true on this path.
        dismiss();
    }

    // Receiver that listens for deck added
    private BroadcastReceiver mAddDeckReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // getSerializableExtra returns null when the task stored no key, which is how failure
            // is passed to onAddDeck.
            DocumentKey documentKey = (DocumentKey) intent.getSerializableExtra("DOCUMENT_ID");
            SaveDeckDialogFragment.this.onAddDeck(documentKey);
        }
    };

    /**
     * A hosting activity may implement this to get results directly. When it does not, the same
     * outcomes are posted as AddDeckEvent, DiscardDeckEvent and DialogDismissStrEvent.
     */
    interface SaveDeckDialogCallback {

        /**
         * The argument is true when the task returned a document key.
         */
        void onSave(boolean result);

        /**
         * The argument is true when the delete request succeeded.
         */
        void onDiscard(boolean result);

        /**
         * Receives the title field's text as it stands when the dialog closes, whether or not the
         * deck was saved.
         */
        void onSaveDeckDialogDismiss(String deckName);
    }


}
