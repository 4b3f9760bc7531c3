/*
 * Shows a dialog that saves one search answer as a flashcard in a new deck. The user types a deck
 * title, picks a parent folder and toggles public or private, and Save creates the deck and then
 * adds the term and definition as its only card. Folders arrive as a sticky FoldersLoadedEvent on
 * the EventBus; they are loaded in onResume when none is cached, and a failed load is retried
 * after five seconds. Deck creation and card addition are chained RxJava calls that run on the io
 * scheduler and deliver on the main thread, with a progress dialog shown around them. Results go
 * to the host activity when it implements the matching type, otherwise to the EventBus.
 */
package com.calnorel.ui.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.onesignal.OneSignal;
import com.sb.data.client.ContentNode;
import com.sb.data.client.EntityKey;
import com.sb.data.client.document.DocumentKey;
import com.sb.data.client.document.card.AddCard;
import com.sb.data.client.document.card.AddCardBack;
import com.sb.data.client.document.card.AddCardFront;
import com.sb.data.client.document.card.AddCardWrapper;
import com.calnorel.R;
import com.calnorel.events.AddDeckEvent;
import com.calnorel.events.DialogDismissStrEvent;
import com.calnorel.loader.FolderLoader;
import com.calnorel.retrofit.ApiV2RestClient;
import com.calnorel.ui.activity.SbActivityHelper;
import com.calnorel.ui.dialog.ProgressDialogFragment;
import com.calnorel.ui.dialog.SbDialogFragment;
import com.calnorel.ui.folderpicker.FolderPickerDialogFragment;
import com.calnorel.util.ImageUtils;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.StringUtils;
import com.calnorel.util.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Dialog for creating a deck from a search answer.
 */
public class AnswersDeckCreateDialogFragment extends SbDialogFragment implements FolderPickerDialogFragment
        .FolderPickerDialogCallback {
    private static final String ARG_CARD_TERM = "ARG_CARD_TERM";
    private static final String ARG_CARD_DEFINITION = "ARG_CARD_DEFINITION";
    private static final String ARG_ORIGINAL_ID = "ARG_ORIGINAL_ID";
    private static final String TAG = AnswersDeckCreateDialogFragment.class.getSimpleName();

    /**
     * Action that mAddDeckReceiver listens for on the LocalBroadcastManager; the receiver is
     * registered only between onResume and onPause.
     */
    private static final String ACTION_ADD_DECK = "ACTION_ADD_DECK";

    private View view;
    private EditText deckTitle;
    private TextView parentFolderTitle;
    private TextView privacyTitle;


    private String folderName;
    /**
     * -1 means no folder has been picked yet; onEventMainThread re-selects a folder only when this
     * is above zero.
     */
    private int folderId = -1;

    private ImageView privacyImage;
    private TextView privacyText;
    private TextView chooseFolderText;
    private ImageView parentFolderImage;
    private View parentFolderProgress;
    private Button save;

    /**
     * Flipped by the privacy row and handed to finishCreatingDeck once the card has been added.
     */
    private boolean isPublic = true; // default to visible to all

    /**
     * Static, so the typed title outlives this instance. It is stored before the folder picker
     * opens and put back into the title field by initializeLayouts.
     */
    private static String titleString;
    private String term;
    private String definition;
    private String originalId;
    /**
     * True only after Save passes validation; the Cancel button sets it false. onDismiss reports
     * it in DialogDismissStrEvent.
     */
    private boolean isSaved;


    /**
     * Reads the DocumentKey stored under "DOCUMENT_ID" in the broadcast and passes it to
     * onAddDeck, which accepts null as "no deck added".
     */
    private BroadcastReceiver mAddDeckReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onAddDeck((DocumentKey) intent.getSerializableExtra("DOCUMENT_ID"));
        }
    };

    /**
     * Puts the inputs into the arguments bundle, so they can be read back in onCreate after the
     * fragment is recreated.
     */
    public static AnswersDeckCreateDialogFragment getInstance(String term, String definition,
            String originalId) {
        AnswersDeckCreateDialogFragment frag = new AnswersDeckCreateDialogFragment();

        Bundle args = new Bundle();
        args.putString(ARG_CARD_TERM, term);
        args.putString(ARG_CARD_DEFINITION, definition);
        args.putString(ARG_ORIGINAL_ID, originalId);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            term = bundle.getString(ARG_CARD_TERM);
            definition = bundle.getString(ARG_CARD_DEFINITION);
            originalId = bundle.getString(ARG_ORIGINAL_ID);
            // Drops any cached folder list, so the null check in onResume starts a new
            // FolderLoader instead of reusing stale folders.
            EventBus.getDefault().removeStickyEvent(FolderLoader.FoldersLoadedEvent.class); //get fresh folders
        }
    }


    @Override
    @NonNull
    public AlertDialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps fields such as folderId, folderName and isPublic across
        // configuration changes.
        setRetainInstance(true);  // doesn't kill fragment on screen rotation.

        view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_create_answers_deck, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.save_deck));

        initializeLayouts();

        builder.setView(view);
        // Together with the key listener below, this stops Back and outside touches from closing
        // the dialog; only Save or Cancel can close it.
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();

        //          Change BACK button functionality
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean handled = false;
                // Only the Back key is consumed, with a toast instead of closing; every other key
                // returns false and keeps its normal handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    Toast.makeText(getActivity(), R.string.save_deck_dialog_back_warn, Toast.LENGTH_SHORT).show();
                    handled = true;
                }
                return handled;
            }
        });
        return dialog;
    }


    @Override
    public void onResume() {
        super.onResume();
        // registerSticky delivers an already cached FoldersLoadedEvent to onEventMainThread right
        // away, so a load is started below only when nothing is cached.
        EventBus.getDefault().registerSticky(this);
        if (EventBus.getDefault().getStickyEvent(FolderLoader.FoldersLoadedEvent.class) == null) {
            new FolderLoader(EventBus.getDefault(), getString(R.string.unfiled), PreferenceUtils.getToken()).load();
        }
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mAddDeckReceiver,
                new IntentFilter(ACTION_ADD_DECK));
    }


    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mAddDeckReceiver);

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the folder list again, so the next dialog loads fresh folders.
        EventBus.getDefault().removeStickyEvent(FolderLoader.FoldersLoadedEvent.class);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setRetainInstance(true);
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // A host activity that implements SaveDeckDialogCallback gets the title directly. Any
        // other host gets it on the EventBus along with isSaved.
        if (getActivity() instanceof SaveDeckDialogCallback) {
            ((SaveDeckDialogCallback) getActivity()).onSaveDeckDialogDismiss(deckTitle.getText().toString());
        } else {
            EventBus.getDefault().post(new DialogDismissStrEvent(deckTitle.getText().toString(), isSaved));
        }
    }


    /**
     * Finds a folder by Id
     *
     * @param folderId Id of folder
     * @param folders  List of ContentNode folders
     * @return folder, if found, else the first folder, or null if there are none
     */
    private ContentNode findFolderById(int folderId, Iterable<ContentNode> folders) {
        // Fallback is the first top-level folder, or null when the list is empty.
        ContentNode defaultFldr = null;
        ContentNode subFolder = null;

        if (folders.iterator().hasNext()) {
            defaultFldr = folders.iterator().next();
        }

        for (ContentNode cn : folders) {
            // Searches depth first. With folders [A(id 1, children [B(id 5)]), C(id 7)] and
            // folderId 5, A does not match, the recursion into A's children returns B, and B is
            // returned.
            if ((!EntityKey.isNull(cn.getKey())) && (cn.getKey().getId() == folderId)) {
                return cn;
            } else if (cn.getChildNodes() != null && cn.getChildNodes().size() > 0) {
                subFolder = findFolderById(folderId, cn.getChildNodes());
                // The recursive call falls back to the first child when nothing matches, so its id
                // is checked again. With folderId 9, the call returns B, the check fails, C does
                // not match, and A (the default) is returned.
                if (subFolder != null && !EntityKey.isNull(subFolder.getKey())
                        && subFolder.getKey().getId() == folderId) {
                    return subFolder;
                }
            }
        }

        if (defaultFldr != null) {
            return defaultFldr;
        } else {
            return null;
        }
    }


    /**
     * Called when the folders are loaded
     *
     * @param event the {@link com.calnorel.loader.FolderLoader.FoldersLoadedEvent}
     */
    public void onEventMainThread(FolderLoader.FoldersLoadedEvent event) {
        if (event.folders != null) {
            parentFolderProgress.setVisibility(View.GONE);
            // With exactly one folder it is picked automatically. With more, an earlier choice is
            // restored, and otherwise the user must pick one.
            if (event.folders.size() == 1) {
                onFolderPicked(event.folders.get(0));
            } else {
                if (folderId > 0) { //a folder was already picked, so select it again
                    onFolderPicked(findFolderById(folderId, event.folders));
                }
            }
        } else if (event.exception != null) {
            Log.e(TAG, "Failed to load folders; will retry in 5 seconds", event.exception);
            // Retries after 5000 ms (five seconds). A success arrives here again as another
            // FoldersLoadedEvent.
            new FolderLoader(EventBus.getDefault(), getString(R.string.unfiled), PreferenceUtils.getToken())
                    .loadAfterDelay(5000);
        }
    }

    /**
     * Sets up the title, folder picker, privacy toggle and buttons.
     */
    private void initializeLayouts() {
        deckTitle = (EditText) view.findViewById(R.id.deckTitle);
        if (!StringUtils.isNullOrEmpty(titleString)) {
            deckTitle.setText(titleString);
        }

        parentFolderTitle = (TextView) view.findViewById(R.id.parentFolderTitle);
        updateParentFolderTitle();

        chooseFolderText = (TextView) view.findViewById(R.id.parentFolderText);

        parentFolderImage = (ImageView) view.findViewById(R.id.parentFolderImage);
        parentFolderImage.setImageResource(ImageUtils.getFolderIconId(folderName, ContentNode.CONTAINER_TYPE.FOLDER));

        parentFolderProgress = view.findViewById(R.id.parentFolderProgress);

        RelativeLayout parentFolderRow = (RelativeLayout) view.findViewById(R.id.parentFolderRow);
        parentFolderRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(getDialog());
                // Saves the current text in the static titleString before the picker opens, so
                // initializeLayouts can restore it if the dialog is rebuilt.
                titleString = deckTitle.getText().toString();
                SbActivityHelper.getInstance()
                        .showFolderPickerDialog(getActivity(), AnswersDeckCreateDialogFragment.this, false, true);
            }
        });

        privacyTitle = (TextView) view.findViewById(R.id.privacyTitle);
        RelativeLayout privacyRow = (RelativeLayout) view.findViewById(R.id.privacyRow);
        privacyImage = (ImageView) view.findViewById(R.id.privacyImage);
        privacyText = (TextView) view.findViewById(R.id.privacyText);
        privacyRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(getDialog());
                // Toggles isPublic and keeps the icon, action text and label in step. The action
                // text names the opposite state, for example "make public" while the deck is
                // private.
                if (isPublic) {
                    privacyImage.setImageResource(R.drawable.ic_private);
                    privacyText.setText(R.string.make_public);
                    privacyTitle.setText(R.string.private_label);
                    isPublic = false;
                } else {
                    privacyImage.setImageResource(R.drawable.ic_public);
                    privacyText.setText(R.string.make_private);
                    privacyTitle.setText(R.string.public_label);
                    isPublic = true;
                }
            }
        });

        save = (Button) view.findViewById(R.id.saveButton);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validate()) {
                    isSaved = true;
                    Utils.hideSoftKeyboard(getDialog());
                    // Disabled until the request chain ends, so repeated taps cannot create extra
                    // decks. createDeck re-enables it on failure.
                    save.setEnabled(false);
                    showProgressDialog(R.string.saving_deck);
                    createDeck();
                }
            }
        });

        Button cancelButton = (Button) view.findViewById(R.id.continueButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSaved = false;
                dismiss();
            }
        });
    }

    /**
     * Creates a document - a deck
     */
    private void createDeck() {
        // The request always sends folder -1 and a fixed name. The typed title and picked folderId
        // are passed later, to finishCreatingDeck.
        Map<String, Object> bodyMap = new HashMap<>();
        bodyMap.put("folder", -1);
        bodyMap.put("name", "Untitled Flashcard Deck");
        ApiV2RestClient.getApiV2Client().createDocument(bodyMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        // The response is read as a Double, which is how Gson returns untyped JSON
                        // numbers. It is cut to an int string, so 12345.0 becomes "12345".
                        double deckId = (Double) o;
                        addCardToDeck(String.valueOf((int) deckId));
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        dismissProgressDialog();
                        Log.e(TAG, throwable.getMessage());
                        // Re-enables Save so the user can try again. The toast is shown only while
                        // the fragment is still attached.
                        save.setEnabled(true);
                        if (isAdded()) {
                            Toast.makeText(getActivity(), "Failed to create deck", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }


    /**
     * Adds a card to a deck.
     */
    private void addCardToDeck(final String deckId) {
        List<AddCardWrapper> cardsToAdd = new ArrayList<>();
        // The front gets order 1 and the back order 2. Both texts go through cleanUpHtml, which
        // requires term and definition to be non-null.
        AddCardFront front = new AddCardFront("TEXT", cleanUpHtml(term), 1);
        AddCardBack back = new AddCardBack("TEXT", cleanUpHtml(definition), 2);
        AddCard addCard = new AddCard(front, back, "0", originalId, 1515151515);
        cardsToAdd.add(new AddCardWrapper(addCard));
        ApiV2RestClient.getApiV2Client().addCardsToDeck(String.valueOf(deckId), cardsToAdd)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        dismissProgressDialog();
                        Gson gson = new Gson();
                        // The untyped response is turned back into JSON and read as newCards."0",
                        // the id of the one card sent. A missing key throws JSONException, which
                        // is only printed, and the dialog stays open.
                        String strJson = gson.toJson(o);
                        try {
                            JSONObject json = new JSONObject(strJson);
                            final int newId = json.getJSONObject("newCards").getInt("0");

                            if (isAdded() && getActivity() != null) {
                                Activity activity = getActivity();
                                if (activity instanceof SaveCardToDeckActivity) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Checked again when the Runnable runs, because the
                                            // host activity may change in between. Only a
                                            // SaveCardToDeckActivity host receives the ids and
                                            // closes the dialog.
                                            if (getActivity() instanceof SaveCardToDeckActivity) {
                                                ((SaveCardToDeckActivity) getActivity()).finishCreatingDeck(isPublic,
                                                        String.valueOf(newId), folderId, deckId, deckTitle.getText().toString());
                                                dismiss();
                                            }
                                        }
                                    });
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        dismissProgressDialog();
                        Log.e(TAG, throwable.getMessage());
                        if (isAdded() && getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getActivity(), "Failed to add answer to deck", Toast.LENGTH_SHORT)
                                            .show();
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Turns paragraph tags into line breaks and tidies font tags.
     *
     * @param answer - an answer
     * @return - cleaned up answer
     */
    private String cleanUpHtml(String answer) {
        // Opening paragraph tags are removed and closing ones become double breaks:
        // "<p>Hi</p><P>Yo</P>" becomes "Hi<br /><br />Yo<br /><br />".
        answer = answer.replaceAll("<[pP]>", "");
        answer = answer.replaceAll("</[pP]>", "<br /><br />");
        // remove stray space in tag
        answer = answer.replace("<font color =", "<font color=");
        return answer;
    }

    private void updateParentFolderTitle() {
        // Guards calls that could arrive before initializeLayouts has bound the view. An empty
        // folderName hides the title instead of showing blank text.
        if (parentFolderTitle != null) {
            if (!TextUtils.isEmpty(folderName)) {
                parentFolderTitle.setText(folderName);
                parentFolderTitle.setVisibility(View.VISIBLE);
            } else {
                parentFolderTitle.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Show Progress for Save and Cancel.
     */
    private void showProgressDialog(int messageStringId) {
        // The "progressDialog" tag is the one dismissProgressDialog looks up. A null lookup, for
        // example when the fragment was never shown, is ignored there.
        ProgressDialogFragment.newInstance(messageStringId)
                .show(getFragmentManager(), "progressDialog");
    }

    /**
     * Dismiss Progress for Save and Cancel.
     */
    private void dismissProgressDialog() {
        ProgressDialogFragment dialogFragment =
                (ProgressDialogFragment) getFragmentManager().findFragmentByTag("progressDialog");
        if (dialogFragment != null) {
            dialogFragment.dismiss();
        }
    }

    boolean validate() {
        boolean isValid = true;
        // Both checks always run, so a missing title and a missing folder are flagged together.
        // The title field's hint and the folder text turn red, and onFolderPicked turns the folder
        // text back to gray.
        if (TextUtils.isEmpty(deckTitle.getText())) {
            deckTitle.setHint(R.string.deck_name_required);
            deckTitle.setHintTextColor(getResources().getColor(R.color.red_secondary));
            isValid = false;
        }

        if (StringUtils.isNullOrEmpty(folderName)) {
            chooseFolderText.setTextColor(getResources().getColor(R.color.red_secondary));
            isValid = false;
        }
        return isValid;
    }

    @Override
    public void onFolderPicked(ContentNode contentNode) {
        // Null is ignored, because findFolderById returns null for an empty folder list. A
        // non-null node must have a non-null key.
        if (contentNode != null) {
            folderName = contentNode.getName();
            folderId = contentNode.getKey().getId();
            parentFolderImage
                    .setImageResource(ImageUtils.getFolderIconId(folderName, contentNode.getContainerType()));
            updateParentFolderTitle();
            chooseFolderText.setTextColor(getResources().getColor(R.color.gray125));
        }
    }

    @Override
    public void onAddClassInterest() {
        dismiss();
    }


    /**
     * Called when a deck has been added; reports the result and closes the dialog.
     *
     * @param result key of the added deck, or null if none was added
     */
    private void onAddDeck(DocumentKey result) {
        dismissProgressDialog();

        // Record the time of the last deck creation as a OneSignal tag
        OneSignal.sendTag("last_created_date", Long.toString(System.currentTimeMillis() / 1000L));

        // A null result reports false, meaning no deck was created, to the callback or the
        // EventBus.
        if (getActivity() instanceof SaveDeckDialogCallback) {
            ((SaveDeckDialogCallback) getActivity()).onSave(result != null);
        } else {
            EventBus.getDefault().post(new AddDeckEvent(result != null));
        }

        dismiss();
    }

    /**
     * A host activity that implements this receives calls from onDismiss and onAddDeck directly,
     * and no EventBus events are posted.
     */
    interface SaveDeckDialogCallback {
        void onSave(boolean deckCreated);

        void onSaveDeckDialogDismiss(String deckName);

        void onDiscard(boolean deckCreated);
    }
}
