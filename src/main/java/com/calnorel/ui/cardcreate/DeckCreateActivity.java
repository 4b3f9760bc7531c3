/*
 * Runs the deck editor, where the user edits a pager of cards and saves or discards the deck
 * through a bound DocumentService. Each onStart binds the service. On connection it either creates
 * an untitled public deck and keeps its id, or reuses a documentId it already holds, and only then
 * gives the service and deck id to the CardCreateAdapter and makes the adapter the pager's page
 * listener. Add-card results, delete-card results and the edit-complete signal come back as local
 * broadcasts, which receivers registered between onResume and onPause turn into onCardAdded,
 * onCardAddError, onCardDelete and onDocumentEditComplete; one undelivered result is held over a
 * pause. The Done button chains persisting the current card, the service addCard, finishAndReturn
 * and the save-deck dialog, whose onSave or onDiscard sets the result and finishes. Cards,
 * position, document id and the dialog and toast flags survive recreation through the saved-state
 * bundle.
 */
package com.calnorel.ui.cardcreate;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.sb.data.client.document.DocumentBase;
import com.sb.data.client.document.DocumentKey;
import com.sb.data.client.document.DocumentUserDisplay;
import com.sb.data.client.document.card.CardUserDisplay;
import com.sb.data.client.document.chunk.CardChunk;
import com.sb.data.client.document.chunk.ChunkBase;
import com.calnorel.R;
import com.calnorel.audio.AudioBtnListener;
import com.calnorel.audio.SbAudioPlayer;
import com.calnorel.exception.SbException;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;
import com.calnorel.openapi.Documents;
import com.calnorel.service.document.DocumentService;
import com.calnorel.service.document.DocumentServiceCardCallbackBasicImpl;
import com.calnorel.service.document.DocumentServiceDocCallbackBasicImpl;
import com.calnorel.ui.activity.SbAbstractActivity;
import com.calnorel.ui.upgrade.IUpgradeListener;
import com.calnorel.ui.upgrade.UpgradeInterstitialActivity;
import com.calnorel.ui.widget.cardcreation.CardEditAdapterView;
import com.calnorel.ui.widget.cardcreation.NavigationToolbarContainer;
import com.calnorel.ui.widget.cardcreation.StyleToolbarContainer;
import com.calnorel.util.Log;
import com.calnorel.util.MediaUtils;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.StringUtils;
import com.calnorel.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.ProgressDialog;

/**
 * Manages creating a new deck and adding cards to it.
 */
public class DeckCreateActivity extends SbAbstractActivity
        implements SaveDeckDialogFragment.SaveDeckDialogCallback, AudioBtnListener, CardEditAdapterView.Callbacks {
    private static final String TAG = DeckCreateActivity.class.getSimpleName();
    static final boolean LOCAL_DEBUG = false;
    /**
     * Local broadcast actions that carry service results back to the activity; each is matched by
     * exactly one receiver, registered in onResume and unregistered in onPause.
     */
    private static final String ACTION_DELETE_CARD = "ACTION_DELETE_CARD";
    private static final String ACTION_DOCUMENT_EDIT_COMPLETE = "ACTION_DOCUMENT_EDIT_COMPLETE";
    private static final String ACTION_ADD_CARD_ERROR = "ACTION_ADD_CARD_ERROR";
    private static final String ACTION_ADD_CARD = "ACTION_ADD_CARD";
    /**
     * Bundle key for mShowPlusToastOnStart, read in onCreate so the flag is known before onStart
     * decides whether to show the toast.
     */
    private static final String KEY_SHOW_PLUS_TOAST_ON_START = "KEY_SHOW_PLUS_TOAST_ON_START";
    /**
     * Side indexes handed to removeMedia when an image edit result asks for the image to be
     * deleted.
     */
    private static final int CARD_FRONT_VIEW = 0;
    private static final int CARD_BACK_VIEW = 1;
    private ProgressDialog progressDialog;
    /**
     * Set in onPause from whether the saving dialog was up, and restored from the bundle, so a
     * dialog dismissed by a pause or rotation is shown again in onResume.
     */
    private boolean showProgressDialogOnResume;
    /**
     * The player plus the one or two play buttons of the card being played; the buttons are kept
     * so their icon can be reset to play_audio when playback completes, fails or is stopped.
     */
    private SbAudioPlayer mAudioPlayer;
    private View playBtnView;
    private View playBtn2View;


    /**
     * Passed to every adapter this class builds, so a replacement adapter drives the same toolbar
     * views.
     */
    protected StyleToolbarContainer styleToolbarContainer;
    protected NavigationToolbarContainer navigationToolbarContainer;
    private Button addCard;
    private Button previousCard;
    private Button nextCard;
    private ImageButton delete;
    private Button done;
    private TextView cardCount;
    protected ViewPager cardViewPager;
    protected CardCreateAdapter cardCreateAdapter;

    /**
     * Taken from the launching intent's FOLDER_ID extra and only passed back, in the activity
     * result and in the save dialog's arguments.
     */
    protected String folderId;
    /**
     * Null until the service creates the deck or the bundle supplies it; delete, back and done
     * check it before calling the service with it.
     */
    protected String documentId;
    protected int existingCardCount = 0;
    /**
     * Chooses the new-deck branches (save dialog, result 7 or 8) or the existing-deck branches
     * (finish directly, result 9 or 10); this class only reads it.
     */
    protected boolean newDocument = true;
    /**
     * Given to the adapter built in onCreate; after a restore the adapter holds a different list,
     * so cards are read through cardCreateAdapter.getCardUserDisplayList.
     */
    protected ArrayList<CardUserDisplay> cardList = new ArrayList<CardUserDisplay>();
    private DocumentService documentService;
    /**
     * isServiceBound follows the connection callbacks, while isBindRequested records what
     * bindService returned so onStop unbinds exactly the binds that were accepted.
     */
    private boolean isServiceBound;
    private boolean isBindRequested;
    /**
     * A single slot: if two results go undelivered during one pause, the later one replaces the
     * earlier before onResume sends it.
     */
    private volatile Intent mPendingResultIntent;
    /**
     * Cleared after the first toast and saved in the bundle, so the hint appears once per editor
     * session instead of on every restart.
     */
    private boolean mShowPlusToastOnStart = true; // to handle orientation change
    // Manages DocumentService connections.
    private final ServiceConnection documentConnection = new ServiceConnection() {
        // Runs after the bind in onStart, on first connection and on each reconnection. Until it
        // finishes (and, for a new deck, until onAdded returns a key) the adapter has no service
        // or deck id.
        public void onServiceConnected(ComponentName className, IBinder service) {
            isServiceBound = true;
            DocumentService.LocalBinder binder = (DocumentService.LocalBinder)service;
            documentService = binder.getService();
            if (documentId == null) {
                DocumentUserDisplay docUserDisplay = new DocumentUserDisplay();
                // The name is the untitled string followed by a space and the count from
                // Utils.getUntitledCount, e.g. the string, then " 3".
                docUserDisplay.setName(getResources().getString(R.string.untitled_android_doc) + " " + Utils.getUntitledCount());
                docUserDisplay.setType(DocumentBase.DOC_TYPE.DECK);
                docUserDisplay.setPrivacy(DocumentBase.DOC_PRIVACY.PUBLIC);
                documentService.addDocument(PreferenceUtils.getToken(), docUserDisplay, new DocumentServiceDocCallbackBasicImpl() {
                    @Override
                    public void onAdded(DocumentKey documentKey) {
                        if (documentKey != null) {
                            // This id becomes the deck id for every later addCard, deleteCard,
                            // deleteDocument and edit-complete call.
                            documentId = documentKey.getId().toString();
                            cardCreateAdapter.setService(documentService);
                            cardCreateAdapter.setDeckId(documentId);
                            cardViewPager.setOnPageChangeListener(cardCreateAdapter);
                        } else {
                            // A null key leaves documentId null and the adapter unwired; the toast
                            // goes through runOnUiThread so it is shown on the main thread
                            // whichever thread calls onAdded.
                            DeckCreateActivity.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(DeckCreateActivity.this, DeckCreateActivity.this.getString(R.string.deck_create_cant_name_deck_toast), Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(final String message) {
                        // Without a deck there is nothing to edit, so the error is logged,
                        // reported with the service message, and the activity finishes.
                        DeckCreateActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e(TAG, "addDocument failed: " + message);
                                Toast.makeText(DeckCreateActivity.this,
                                        DeckCreateActivity.this.getString(R.string.error_edit_deck_format,message),
                                        Toast.LENGTH_LONG)
                                        .show();
                                DeckCreateActivity.this.finish();
                            }
                        });
                    }
                });
            } else {
                // A documentId already set, from an earlier connection or from the bundle, skips
                // creation so reconnecting after onStop and onStart keeps editing the same deck;
                // the adapter is read from the field, so a replaced adapter gets wired too.
                cardCreateAdapter.setService(documentService);
                cardCreateAdapter.setDeckId(documentId);
                cardViewPager.setOnPageChangeListener(cardCreateAdapter);
            }
        }

        // Only the bound flag changes here; documentService keeps its last value.
        public void onServiceDisconnected(ComponentName ignored) {
            isServiceBound = false;
        }
    };

    private BroadcastReceiver mOnCardAddReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing CARD_ID extra gives -1, which onCardAdded treats as a failed save because
            // it checks for ids below zero.
            final int id = intent.getIntExtra("CARD_ID", -1);

            onCardAdded(id);
        }
    };


    private BroadcastReceiver mOnCardAddErrorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra is the result code chosen in the add-card onError; without it
            // RESULT_CANCELED is passed, and either way it becomes the activity result.
            onCardAddError(intent.getIntExtra("RESULT_RECEIVER_EXTRA", RESULT_CANCELED));

        }
    };


    private BroadcastReceiver mOnCardDeleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra counts as a failed delete, which still re-enables the pager in
            // onCardDelete.
            onCardDelete(intent.getBooleanExtra("RESULT_RECEIVER_EXTRA", false));
        }
    };


    private BroadcastReceiver mOnDocumentEditCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onDocumentEditComplete();
        }
    };

    /**
     * handle the creation of this activity, initialize the local variable and set adapters
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_activity_card_create);
        // May be null when the caller sets no folder; it is then passed back as null.
        folderId = getIntent().getStringExtra("FOLDER_ID");
        addCard = (Button) findViewById(R.id.card_add);

        previousCard = (Button) findViewById(R.id.card_previous);
        nextCard = (Button) findViewById(R.id.card_next);
        done = (Button) findViewById(R.id.card_done);

        delete = (ImageButton) findViewById(R.id.card_delete);

        cardCount = (TextView) findViewById(R.id.card_count);

        cardViewPager = (ViewPager) findViewById(R.id.cards);

        // The containers gather the style toggles and the navigation views so each group is handed
        // to the adapter as one object.
        styleToolbarContainer = new StyleToolbarContainer();

        styleToolbarContainer.setBoldToggleButton((ToggleButton) findViewById(R.id.bold));
        styleToolbarContainer.setItalicsToggleButton((ToggleButton) findViewById(R.id.italic));
        styleToolbarContainer.setUnderlineToggleButton((ToggleButton) findViewById(R.id.underline));
        styleToolbarContainer.setSuperscriptToggleButton((ToggleButton) findViewById(R.id.superscript));
        styleToolbarContainer.setSubscriptToggleButton((ToggleButton) findViewById(R.id.subscript));
        styleToolbarContainer.setColorToggleButton((ToggleButton) findViewById(R.id.color));

        navigationToolbarContainer = new NavigationToolbarContainer();

        navigationToolbarContainer.setCardCountTextView(cardCount);
        navigationToolbarContainer.setNextCardButton(nextCard);
        navigationToolbarContainer.setPreviousCardButton(previousCard);
        navigationToolbarContainer.setDeleteButton(delete);

        cardViewPager.computeScroll();

        // The listeners read the cardCreateAdapter field when clicked, not now, so they work with
        // whichever adapter is current, including one swapped in by onRestoreInstanceState.
        addClickListeners();
        // Built on cardList with true; the restore path builds the same way on the saved cards
        // with false. The activity is passed as context and as the two listener arguments.
        cardCreateAdapter = new CardCreateAdapter(this,
                cardViewPager,
                navigationToolbarContainer,
                styleToolbarContainer,
                cardList,
                true, this, this);

        // Every new adapter needs this listener, which is why onRestoreInstanceState sets it again
        // on its replacement.
        cardCreateAdapter.setOnUpgradeListener(new IUpgradeListener() {
            @Override
            public void callStartUpgrade() {
                showUpgradeActivity();
            }
        });
        cardViewPager.setAdapter(cardCreateAdapter);
        cardViewPager.setCurrentItem(cardCreateAdapter.getIndexOfLastValidCard(0));

        // Read here rather than in onRestoreInstanceState because onStart, which shows the toast,
        // runs before that method.
        if (savedInstanceState != null) {
            mShowPlusToastOnStart = savedInstanceState.getBoolean(KEY_SHOW_PLUS_TOAST_ON_START, true);
        }

        mAudioPlayer = new SbAudioPlayer();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // connect to document service
        Intent intent = new Intent(this, DocumentService.class);
        // bindService returns false when the bind cannot be made; then isBindRequested stays false
        // and onStop skips unbindService.
        isBindRequested = bindService(intent, documentConnection, Context.BIND_AUTO_CREATE);
        // Keyboard behaviour is chosen again on each start, so it follows the current orientation
        // after a rotation.
        setSoftKeyboard( this.getResources().getConfiguration().orientation);
        if (mShowPlusToastOnStart) {
            Toast.makeText(this, getString(R.string.deck_create_tap_plus_toast), Toast.LENGTH_SHORT).show();
            mShowPlusToastOnStart = false;
        }
        cardCreateAdapter.updateUi(false);
        CardEditAdapterView currentView = cardCreateAdapter.getCurrentView();
        if ( currentView != null){
            currentView.hideNewCardMessage(false);
        }
    }
    @Override
    public void onBackPressed() {
        // Back never leaves directly; only the dialog's positive button does.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // set title
        alertDialogBuilder.setTitle(getString(R.string.sb_leave_editor_dialog_title));

        // set dialog message
        alertDialogBuilder
                .setMessage(getString(R.string.sb_leave_editor_dialog_question))
                .setCancelable(false)
                .setPositiveButton(android.R.string.yes,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        // An empty deck is deleted so leaving does not keep it on the server;
                        // documentId is checked because creation may still be pending or may have
                        // failed.
                        if (!hasCards() && !StringUtils.isNullOrEmpty(documentId)) {
                            // there are no cards on this doc, so delete it.
                            documentService.deleteDocument(PreferenceUtils.getToken(), documentId);
                        }
                        // The superclass method is called because this class's own onBackPressed
                        // would just open the dialog again.
                        DeckCreateActivity.super.onBackPressed();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        // Cancelling keeps the editor open with nothing changed.
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }

    /**
     * unbind from the document service when the activity stops
     */
    @Override
    protected void onStop() {
        super.onStop();
        // isBindRequested records the bind made in onStart, so unbindService runs for every bind,
        // whether or not a connection was made.
        if (isBindRequested) {
            unbindService(documentConnection);
            isBindRequested = false;
            isServiceBound = false;
        }

    }

    /**
     * sets up the click listeners of the toolbar buttons
     */
    private void addClickListeners() {
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // True routes through the confirmation dialog, which calls back with false on yes.
                deleteCurrentCard(true);
            }

        });
        addCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Add new card and go to it
                trackEvent(EventCategory.FLASHCARD_VIEW, EventAction.FLASHCARD_ADD_CARD_BUTTON);
                // The adapter's slide is hidden before the new card is added.
                cardCreateAdapter.hideSlide();
                // addCard(false) reports whether a card was appended. With 5 pages after adding,
                // the pager moves to index 3, the second to last; with 1 or 2 pages it moves to
                // the last index.
                if (cardCreateAdapter.addCard(false)) {
                    // if we added card, get two before end
                    if (cardCreateAdapter.getCount() <= 2) {
                        cardViewPager.setCurrentItem(cardCreateAdapter.getCount() - 1);
                    } else {
                        cardViewPager.setCurrentItem(cardCreateAdapter.getCount() - 2);
                    }
                } else {
                    // if we did not add a card, go to the last one
                    cardViewPager.setCurrentItem(cardCreateAdapter.getCount() - 1);
                }
            }
        });
        nextCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bound check stops the next button past the last page.
                if (((cardCreateAdapter.getPosition() + 1) < cardCreateAdapter.getCount())) {
                    cardViewPager.setCurrentItem((cardCreateAdapter.getPosition() + 1));
                }
            }
        });
        previousCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // There is no lower check; ViewPager clamps a negative item to 0, so on the first
                // card this stays put.
                cardViewPager.setCurrentItem((cardCreateAdapter.getPosition() - 1));
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finish the document
                trackEvent(EventCategory.FLASHCARD_VIEW, EventAction.FLASHCARD_DONE_EDITING);
                // With no current view the button does nothing, not even the progress dialog.
                CardEditAdapterView currentEditAdapterView = cardCreateAdapter.getCurrentView();
                if ( currentEditAdapterView != null ) {
                    // The dialog stays up through the save chain and is dismissed by onCardAdded
                    // on failure, onCardAddError, or onDocumentEditComplete for a new deck;
                    // onPause dismisses it and records that it should come back.
                    showProgressDialog();
                    // handle any changes pending on the current card.
                    currentEditAdapterView.persist(true);

                    // if the document has cards, then persist the last card we were working on
                    if (hasCards()) {
                        // Logs the position as calculatePosition maps it next to the raw pager
                        // index, the same mapping sent to the service below.
                        Log.i(TAG, "Saving card " + cardCreateAdapter.calculatePosition(cardCreateAdapter.getPosition()) + " (index " + cardCreateAdapter.getPosition() + ")");
                        // Only a valid current card is sent to the service; otherwise the save
                        // skips straight to marking the edit complete.
                        if (cardCreateAdapter.isValidCard()) {
                            CardUserDisplay card = currentEditAdapterView.getCardDisplay();
                            documentService.addCard(PreferenceUtils.getToken(), card, cardCreateAdapter.calculatePosition(cardCreateAdapter.getPosition()), documentId, null, new DocumentServiceCardCallbackBasicImpl() {

                                @Override
                                public void onAdded(Integer cardUserDisplayId) {
                                    LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(DeckCreateActivity.this);
                                    Intent i = new Intent(ACTION_ADD_CARD);
                                    i.putExtra("CARD_ID", cardUserDisplayId);
                                    // The result goes out as a local broadcast rather than a
                                    // direct call, so it is handled on the main thread by the
                                    // receiver, or held in mPendingResultIntent until onResume if
                                    // the activity is paused.
                                    sendResultBroadcast(i);
                                }

                                @Override
                                public void onError(String message) {
                                    LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(DeckCreateActivity.this);
                                    Intent i = new Intent(ACTION_ADD_CARD_ERROR);
                                    // The code matches onSave's failure codes, 8 for a new deck
                                    // and 10 for an existing one, and onCardAddError makes it the
                                    // activity result.
                                    if (newDocument) {
                                        i.putExtra("RESULT_RECEIVER_EXTRA", 8);
                                    } else {
                                        i.putExtra("RESULT_RECEIVER_EXTRA", 10);
                                    }

                                    sendResultBroadcast(i);
                                }
                            });
                        } else {
                            finishAndReturn();
                        }
                    } else {
                         // With no cards worth saving the deck is deleted and the editor closes
                         // without the save dialog; a delete failure does not stop the finish.
                         try {
                             if (!StringUtils.isNullOrEmpty(documentId)) {
                                 documentService.deleteDocument(PreferenceUtils.getToken(), documentId);
                             }
                         } catch (Exception e) {
                            // if the document could not be deleted , then too bad.
                         }
                        dropKeyboardAndFinish();
                    }
                }


            }
        });
    }

    private void showProgressDialog() {
        // Not cancelable, so the user cannot act on the editor while the save chain runs.
        progressDialog = ProgressDialog.show(DeckCreateActivity.this,
                getString(R.string.please_wait),
                getString(R.string.saving_deck_data), true /* indeterminate */, false /* cancelable */
        );
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Clearing the field makes isProgressDialogVisible false afterwards, even when the dialog
        // was not showing.
        progressDialog = null;
    }

    private boolean isProgressDialogVisible() {
        // Tracks the field, not isShowing: true from showProgressDialog until
        // dismissProgressDialog, which is what onPause reads before it dismisses.
        return (progressDialog != null);
    }

    /**
     * Sends a save-chain result; when no receiver is registered it is kept and sent in onResume.
     */
    private void sendResultBroadcast(Intent intent) {
        // LocalBroadcastManager.sendBroadcast returns false when no registered receiver matches,
        // which is the case between onPause and onResume.
        if (!LocalBroadcastManager.getInstance(this).sendBroadcast(intent)) {
            mPendingResultIntent = intent;
        }
    }

    /**
     * marks the document edit as complete in the background, then broadcasts ACTION_DOCUMENT_EDIT_COMPLETE
     */
    public void finishAndReturn() {
        new AsyncTask<String, Void, Void>(){
            @Override
            protected Void doInBackground(String... params) {
                // The id is passed at execute time, so the background call uses the documentId
                // held when finishAndReturn was called.
                String documentId = params[0];
                try {
                    // Any SbException is dropped, so the edit-complete broadcast goes out whether
                    // or not this call succeeded.
                    Documents.documentEditComplete(PreferenceUtils.getToken(),documentId);
                } catch (SbException e) {
                    // ignored
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // This runs on the main thread. If the activity has paused by then, no receiver is
                // registered and the broadcast is kept and sent again in onResume.
                sendResultBroadcast(new Intent(ACTION_DOCUMENT_EDIT_COMPLETE));
            }
        }.execute(documentId);

    }

    /**
     * asks for confirmation, or deletes the current card through the document service
     */
    private void deleteCurrentCard(boolean confirm) {
        // The pager stays disabled while a delete is pending. It is enabled again when the delete
        // is declined or fails, or by onCardDelete when the result arrives.
        cardViewPager.setEnabled(false);
        // The dialog does not delete; its yes button calls this method again with false.
        if (confirm) {
            confirmDeleteCard();
        } else {
            CardUserDisplay currentCard = cardCreateAdapter.getCurrentCard();
            // Without a card or a deck id nothing can be deleted on the server, so the pager is
            // re-enabled at once.
            if (currentCard == null || StringUtils.isNullOrEmpty(documentId) ) {
                // did not have a documentId or a card, can't confirm removal of the card from server.
                Log.e(TAG, "didn't have card or documentId was null. can't deleteCard");
                cardViewPager.setEnabled(true);
            } else {

                documentService.deleteCard(PreferenceUtils.getToken(), cardCreateAdapter.getCurrentCard(), documentId,new DocumentServiceCardCallbackBasicImpl() {

                    @Override
                    public void onDeleted(Boolean result) {
                        // onCardDelete handles this broadcast, re-enabling the pager and removing
                        // the card only when result is true.
                        Intent i = new Intent(ACTION_DELETE_CARD);
                        i.putExtra("RESULT_RECEIVER_EXTRA",result);
                        sendResultBroadcast(i);

                    }

                    @Override
                    public void onError(String message) {
                        // The failure path re-enables the pager on the main thread, since no
                        // broadcast will do it.
                        DeckCreateActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                cardViewPager.setEnabled(true);
                                Toast.makeText(DeckCreateActivity.this, DeckCreateActivity.this.getString(R.string.deck_create_cant_delete_card), Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                });
            }
        }

    }

    /**
     * returns true if there is a card that is valid in this document.  false otherwise
     */
    private boolean hasCards() {
        // with no cards there is nothing to save; with more than 2 there is; otherwise at least one card must be valid.
        return (cardCreateAdapter.getCardUserDisplayList().size() == 0) ? false : (cardCreateAdapter.getCardUserDisplayList().size() > 2) ? true : cardCreateAdapter.isAnyCardValid();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Read before dismissing, because dismissProgressDialog nulls the field that
        // isProgressDialogVisible checks.
        showProgressDialogOnResume = isProgressDialogVisible();
        dismissProgressDialog();

        // From here until onResume no receiver is registered, so results fall back to
        // mPendingResultIntent.
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        manager.unregisterReceiver(mOnCardAddReceiver);
        manager.unregisterReceiver(mOnCardAddErrorReceiver);
        manager.unregisterReceiver(mOnDocumentEditCompleteReceiver);
        manager.unregisterReceiver(mOnCardDeleteReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();

        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        // Receivers are registered before the pending intent is sent, so that intent has a
        // receiver to reach.
        manager.registerReceiver(mOnCardAddReceiver, new IntentFilter(ACTION_ADD_CARD));
        manager.registerReceiver(mOnCardAddErrorReceiver, new IntentFilter(ACTION_ADD_CARD_ERROR));
        manager.registerReceiver(mOnDocumentEditCompleteReceiver, new IntentFilter(ACTION_DOCUMENT_EDIT_COMPLETE));
        manager.registerReceiver(mOnCardDeleteReceiver, new IntentFilter(ACTION_DELETE_CARD));
        // The field is read once and cleared before sending, so a delivered intent is not sent
        // again on the next resume.
        Intent pendingIntent = mPendingResultIntent;
        if (pendingIntent != null) {
            mPendingResultIntent = null;
            manager.sendBroadcast(pendingIntent);
        }

        // Reshows the saving dialog that onPause dismissed or that the bundle recorded, then
        // clears the flag so it is shown once.
        if (showProgressDialogOnResume) {
            showProgressDialog();
            showProgressDialogOnResume = false;
        }

        // Refreshes the adapter's card count on each resume.
        cardCreateAdapter.updateCardCount(false);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restoring the id lets onServiceConnected reuse the deck instead of creating another.
        documentId = savedInstanceState.getString("DOCUMENT_ID");
        // The list saved by onSaveInstanceState, which was filled after saveCurrentView captured
        // the page being edited.
        ArrayList<CardUserDisplay> tempCards = (ArrayList<CardUserDisplay>)savedInstanceState.getSerializable("CARDS");
        if (tempCards != null) {
            // Replaces the adapter built in onCreate; the service and deck id reach this one when
            // onServiceConnected reads the field.
            cardCreateAdapter = new CardCreateAdapter(this, cardViewPager, navigationToolbarContainer, styleToolbarContainer, tempCards, false, this, this);
            cardViewPager.setAdapter(cardCreateAdapter);

            // CARD_COUNT holds the pager position written by onSaveInstanceState, not a card
            // count.
            Integer position = savedInstanceState.getInt("CARD_COUNT");
            if (position != null) {
                cardCreateAdapter.setPosition(position);
                cardViewPager.setCurrentItem(position);
            } else {
                // If there is no state telling us what card we are on, then just make the current card the first card
                cardCreateAdapter.setPosition(0);
                cardViewPager.setCurrentItem(0);
            }
            cardCreateAdapter.updateUi(false);

        }
        // Set on the adapter now in the field, which may be the replacement made above.
        cardCreateAdapter.setOnUpgradeListener(new IUpgradeListener() {
            @Override
            public void callStartUpgrade() {
                showUpgradeActivity();
            }
        });

        // Keyboard mode is applied again for the orientation after recreation.
        final int orientation = this.getResources().getConfiguration().orientation;
        setSoftKeyboard(orientation);

        // The flag is only turned on here; onResume shows the dialog and clears it.
        if (savedInstanceState.getBoolean("PROGRESS_DIALOG_VISIBLE", false)) {
            showProgressDialogOnResume = true;
        }
    }


    /**
     * Called by SaveDeckDialogFragment. A saved new deck returns 7 with FOLDER_ID and DOCUMENT_ID;
     * a saved existing deck returns 9 with DOCUMENT_ID, but only when documentId is set, otherwise
     * no result is set; a failed save returns 8 or 10. The editor finishes in every case.
     */
    @Override
    public void onSave(boolean saved) {
        if (saved) {
            if (newDocument) {
                Intent intent = new Intent();
                intent.putExtra("FOLDER_ID", folderId);
                intent.putExtra("DOCUMENT_ID", documentId);
                setResult(7, intent);
            } else if (documentId != null) {
                Intent result = new Intent();
                result.putExtra("RESULT_RECEIVER_EXTRA", true);
                result.putExtra("DOCUMENT_ID", documentId);
                setResult(9, result);
            }
        } else {
            if (newDocument) {
                setResult(8);
            } else {
                setResult(10);
            }
        }
        dropKeyboardAndFinish();
    }

    /**
     * Finishes whether or not the discard worked; the toast only tells the user when it did not.
     */
    @Override
    public void onDiscard(boolean discarded) {
        if (!discarded) {
            Toast.makeText(this, getString(R.string.deck_create_unable_to_discard_deck_toast), Toast.LENGTH_LONG).show();
        }
        dropKeyboardAndFinish();
    }

    @Override
    public void onSaveDeckDialogDismiss(String deckName) {
        // onSave and onDiscard finish the activity; a plain dismissal keeps the editor open.
    }

    /**
     * The keyboard is hidden before finishing so it does not stay up over the next screen.
     */
    private void dropKeyboardAndFinish() {
        Utils.hideSoftKeyboard(this);
        finish();
    }

    private void showUpgradeActivity() {
        startActivity(new Intent(this, UpgradeInterstitialActivity.class));
    }

    @Override
    public void closeRecomCards() {
        // This editor has no recommended cards drawer.
    }

    @Override
    public void onTermTextChanged(CharSequence sequence) {
        // No recommendations to update here.
    }

    /**
     * Portrait and any unlisted orientation force the keyboard visible; landscape, square and
     * undefined leave it to the system.
     */
    private void setSoftKeyboard(final int orientation) {
        switch (orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                break;
            case Configuration.ORIENTATION_SQUARE:
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
                break;
            case Configuration.ORIENTATION_UNDEFINED:
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
                break;
            default:
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Called first so edits on the current page are in the adapter's list before that list is
        // serialized.
        cardCreateAdapter.saveCurrentView();
        savedInstanceState.putSerializable("CARDS", cardCreateAdapter.getCardUserDisplayList());
        savedInstanceState.putInt("CARD_COUNT", cardCreateAdapter.getPosition());
        savedInstanceState.putString("DOCUMENT_ID", documentId);
        // Stores the reshow flag derived from the dialog rather than the dialog itself, which
        // cannot be saved.
        savedInstanceState.putBoolean("PROGRESS_DIALOG_VISIBLE", showProgressDialogOnResume);
        savedInstanceState.putBoolean(KEY_SHOW_PLUS_TOAST_ON_START, mShowPlusToastOnStart);
        // The superclass is called last, after all keys are written.
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Handles results of the image attach, camera and image edit activities.
     * Request codes 20/18 are for the front side, 21/19 for the back side, 22/23 edit front/back.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored entirely, including the final addCard.
        if (resultCode == RESULT_OK) {

            if (requestCode == 20
                    || requestCode == 18
                    || requestCode == 21
                    || requestCode == 19) {

                // Chunk 0 holds the front side and chunk 1 the back; the size checks leave
                // cardChunk null when a side is missing.
                CardUserDisplay currentDisplay = cardCreateAdapter.getCurrentCard();
                CardChunk cardChunk = null;
                if (requestCode == 20
                        || requestCode == 18) {

                    if (currentDisplay != null && currentDisplay.getChunks().size() > 0) {
                        List<ChunkBase> chunks = currentDisplay.getChunks();
                        cardChunk = (CardChunk)chunks.get(0);
                    }
                } else if (requestCode == 21
                        || requestCode == 19) {

                    if (currentDisplay != null && currentDisplay.getChunks().size() > 1) {
                        List<ChunkBase> chunks = currentDisplay.getChunks();
                        cardChunk = (CardChunk)chunks.get(1);
                    }
                }
                if (cardChunk != null) {
                    cardChunk.setType(ChunkBase.CHUNK_TYPE.CARD);
                    // default to card unless otherwise specified later
                    cardChunk.setSubType(ChunkBase.CHUNK_SUB_TYPE.IMAGE);
                }
                CardEditAdapterView currentView = cardCreateAdapter.getCurrentView();
                if (currentView != null) {

                    // The picked or captured URI becomes the URL of the matching chunk on the
                    // current view's card.
                    if (data != null) {
                        Uri dat = data.getData();
                        if (dat != null) {
                            Log.d(TAG, "dat " + dat);

                            if (requestCode == 20
                                    || requestCode == 18) {

                                List<ChunkBase> chunks = currentView.getCardDisplay().getChunks();
                                ((CardChunk)chunks.get(0)).setUrl(dat.toString());
                            } else if (requestCode == 21
                                    || requestCode == 19) {

                                List<ChunkBase> chunks = currentView.getCardDisplay().getChunks();
                                ((CardChunk)chunks.get(1)).setUrl(dat.toString());
                            }
                        }
                    }
                    // Redraws the current view from the adapter's current card after the chunk
                    // changes.
                    currentView.reInit(currentDisplay);
                }
            }
            if (requestCode == 22
                    || requestCode == 23) {
                Boolean deleteImage = data.getExtras().getBoolean("IMAGE_DELETE");
                if (deleteImage) {
                    trackEvent(EventCategory.FLASHCARD_VIEW, EventAction.FLASHCARD_REMOVE_IMAGE);
                    // Each edit code removes media from its own side only.
                    if (requestCode == 22) {
                        cardCreateAdapter.getCurrentView().removeMedia(CARD_FRONT_VIEW);
                    }
                    if (requestCode == 23) {
                        cardCreateAdapter.getCurrentView().removeMedia(CARD_BACK_VIEW);
                    }
                }
            }
            // Every OK result ends with the same addCard(false, false) call that onCardDelete uses
            // to add back a blank card.
            cardCreateAdapter.addCard(false, false);
        }
    }

    /**
     * Shows a confirm dialog if the user really wants to delete a card to avoid
     * accidental deleting of a card.
     */
    private void confirmDeleteCard() {
        // Not cancelable, so the pager that deleteCurrentCard disabled is re-enabled only through
        // one of the two buttons.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder
                .setMessage(getString(R.string.confirm_delete_card))
                .setCancelable(false)
                .setPositiveButton(android.R.string.yes,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        deleteCurrentCard(false);

                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                        // Declining must re-enable the pager, since no delete result will arrive
                        // to do it.
                        cardViewPager.setEnabled(true);
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }

    /**
     * Ids below zero, including the -1 default for a missing extra, mean the card did not save:
     * the dialog goes away and the editor stays open. Otherwise the save chain continues to
     * finishAndReturn.
     */
    private void onCardAdded(final int cardUserDisplayId) {
        if (cardUserDisplayId < 0) {
            runOnUiThread(new Runnable() {
                public void run() {
                    dismissProgressDialog();
                    Toast.makeText(DeckCreateActivity.this, R.string.card_save_failed, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            finishAndReturn();
        }
    }

    /**
     * The result code from the add-card error becomes the activity result, and the editor closes.
     */
    private void onCardAddError(final int result) {
        dismissProgressDialog();

        setResult(result);
        dropKeyboardAndFinish();
    }

    private void onCardDelete(boolean deleted) {
        // Re-enabled on both outcomes, ending the lock deleteCurrentCard set.
        cardViewPager.setEnabled(true);
        if (deleted) {
            // After removal the pager jumps to the position the adapter now reports.
            cardCreateAdapter.removeCurrentCard();
            // Refresh the ViewPager and move to the current position.
            cardViewPager.invalidate();
            cardViewPager.setCurrentItem(cardCreateAdapter.getPosition());
            // if we deleted the last card  add back a blank one.
            cardCreateAdapter.addCard(false,false);
            // Notified after the possible blank card is added, so the pager sees the final list.
            cardCreateAdapter.notifyDataSetChanged();
        } else {
            Log.w(TAG, "Cannot delete " );
        }
    }

    private void onDocumentEditComplete() {

        // DOCUMENT_ID always goes into the bundle; FOLDER_ID only for a new deck, the case where
        // the bundle is used.
        Bundle bundle = new Bundle();
        bundle.putString("DOCUMENT_ID", documentId);
        if (newDocument) {
            bundle.putString("FOLDER_ID", folderId);
            // Only the new-deck branch dismisses the saving dialog here, before the save prompt
            // takes over.
            dismissProgressDialog();

            // Prompt the user to save the deck.
            SaveDeckDialogFragment dialog = new SaveDeckDialogFragment();
            dialog.setArguments(bundle);
            dialog.show(getSupportFragmentManager(), SaveDeckDialogFragment.class.getSimpleName());
        } else {
            // An existing deck finishes at once, but only when documentId is set.
            if (documentId != null) {
                dropKeyboardAndFinish();
            }
        }
    }


    /**
     * The buttons are kept in fields so the completion listener or stopAudio can reset their
     * icons; with no player nothing happens.
     */
    @Override
    public void playAudioUrl(View btn1V, View btn2V, String audioUrl) {
        // Start playing audioUrl asynchronously.
        playBtnView = btn1V;
        playBtn2View = btn2V;
        if (mAudioPlayer != null) {
            // Listen for when audio play is complete. Reset the icon when it is done.
            boolean success = mAudioPlayer.playAudioUrlAsync(audioUrl);
            if (success) {
                // The listener goes on the player's active MediaPlayer and resets whichever stored
                // buttons remain when playback ends.
                mAudioPlayer.getActiveMediaPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        if (playBtnView != null) {
                            playBtnView.setBackgroundResource(R.drawable.play_audio);
                            playBtnView = null;
                        }
                        if (playBtn2View != null) {
                            playBtn2View.setBackgroundResource(R.drawable.play_audio);
                            playBtn2View = null;
                        }
                    }
                });
            } else {
                // Handle some error with the media file. Tell the user that the file
                // could not be played.

                // Reset the icons.
                if (playBtnView != null) {
                    playBtnView.setBackgroundResource(R.drawable.play_audio);
                    playBtnView = null;
                }
                if (playBtn2View != null) {
                    playBtn2View.setBackgroundResource(R.drawable.play_audio);
                    playBtn2View = null;
                }

                // Alert that the music could not be played.
                handleUrlError();
            }
        }
    }

    @Override
    public void stopAudio() {
        // Stops playback and resets the stored button icons, the same reset the completion
        // listener performs.
        if (mAudioPlayer != null) {
            mAudioPlayer.stopAndResetAudio();
            // Reset the icon.
            if (playBtnView != null) {
                playBtnView.setBackgroundResource(R.drawable.play_audio);
                playBtnView = null;
            }
            if (playBtn2View != null) {
                playBtn2View.setBackgroundResource(R.drawable.play_audio);
                playBtn2View = null;
            }
        }
    }

    /**
     * Uses the platform AlertDialog; the OK button has no listener, so pressing it only closes the
     * dialog.
     */
    private void handleUrlError() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle(R.string.audio_file_problem);
        builder.setMessage(R.string.audio_could_not_play);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok, null);

        android.app.AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void showAudioRecordInterface(CardSide cardSide) {
        // The recording dialog writes into the app's media output directory and is tagged with its
        // class name.
        AudioRecordDialogFragment.newInstance(MediaUtils.getMediaOutputDirectory(this), cardSide).show(getSupportFragmentManager(), AudioRecordDialogFragment.class.getSimpleName());
    }

    /**
     * Only closes the recording dialog; the card is left unchanged.
     */
    public void onAudioRecordCancel_unused(AudioRecordDialogFragment dialogFragment, CardSide cardSide) {
        Log.d(TAG, "onAudioRecordCancel()");
        dialogFragment.dismiss();
    }

    /**
     * Follows the image path of onActivityResult for audio: the chosen side's chunk is marked CARD
     * with subtype AUDIO, the file URI becomes its URL, and the current view is redrawn.
     */
    public void onAudioRecordSave_unused(final AudioRecordDialogFragment dialogFragment, CardSide cardSide, Uri audioFileUri) {
        Log.d(TAG, "onAudioRecordSave(" + audioFileUri + ")");
        dialogFragment.dismiss();

        CardUserDisplay currentDisplay = cardCreateAdapter.getCurrentCard();
        CardChunk cardChunk = null;
        // Front uses chunk 0 and back chunk 1; the size checks leave cardChunk null when that side
        // is missing.
        if (cardSide == CardSide.CARD_SIDE_FRONT) {
            if (currentDisplay != null && currentDisplay.getChunks().size() > 0) {
                List<ChunkBase> chunks = currentDisplay.getChunks();
                cardChunk = (CardChunk)chunks.get(0);
            }
        } else if (cardSide == CardSide.CARD_SIDE_BACK) {
            if (currentDisplay != null && currentDisplay.getChunks().size() > 1) {
                List<ChunkBase> chunks = currentDisplay.getChunks();
                cardChunk = (CardChunk)chunks.get(1);
            }
        }
        if (cardChunk != null) {
            cardChunk.setType(ChunkBase.CHUNK_TYPE.CARD);
            // default to card unless otherwise specified later
            cardChunk.setSubType(ChunkBase.CHUNK_SUB_TYPE.AUDIO);
        }

        CardEditAdapterView currentView = cardCreateAdapter.getCurrentView();
        if (currentView != null) {
            if (audioFileUri != null) {
                Log.d(TAG, "audioFileUri " + audioFileUri);
                // The URL is written on the current view's card, and reInit then redraws from the
                // adapter's current card.
                List<ChunkBase> chunks = currentView.getCardDisplay().getChunks();
                if (cardSide == CardSide.CARD_SIDE_FRONT) {
                    ((CardChunk)chunks.get(0)).setUrl(audioFileUri.toString());
                } else if (cardSide == CardSide.CARD_SIDE_BACK) {
                    ((CardChunk)chunks.get(1)).setUrl(audioFileUri.toString());
                }
            }
            currentView.reInit(currentDisplay);
        }

    }

    /**
     * The throwable's message is appended straight after the error string, then the dialog is
     * closed.
     */
    public void onAudioRecordError_unused(AudioRecordDialogFragment dialogFragment, CardSide cardSide, Throwable t) {
        Toast.makeText(this, getString(R.string.error_record_audio) + t.getMessage(), Toast.LENGTH_SHORT).show();
        dialogFragment.dismiss();
    }
}
