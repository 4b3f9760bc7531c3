/*
 * Opens an existing deck for editing on top of the deck-creation screen. It reads a document id
 * and an optional card id from the launching intent, then starts loader 17 to fetch the deck's
 * cards while a blocking progress dialog is shown. When the load finishes, it either shows an
 * error dialog that closes the activity, or rebuilds cardList from the returned cards, moves the
 * pager to the requested card or the last one, and appends a blank card for new input. The
 * progress dialog field is shared by onCreateLoader, onLoadFinished and onDestroy.
 */
package com.calnorel.ui.cardcreate;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.Loader;

import com.sb.data.client.document.card.CardDisplay;
import com.sb.data.client.document.card.CardUserDisplay;
import com.sb.data.client.document.chunk.CardChunk;
import com.sb.data.client.document.chunk.ChunkBase;
import com.calnorel.R;
import com.calnorel.loader.CardDisplayLoader;
import com.calnorel.loader.SbLoaderCallbacks;
import com.calnorel.loader.SbLoaderResult;
import com.calnorel.ui.activity.SbActivityHelper;
import com.calnorel.ui.widget.cardcreation.CardEditAdapterView;
import com.calnorel.util.DataObjectUtils;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;

import java.util.List;

import org.holoeverywhere.app.ProgressDialog;

public class DeckEditActivity extends DeckCreateActivity
        implements SbLoaderCallbacks<List<CardDisplay>> {
    private static final String TAG = DeckEditActivity.class.getSimpleName();

    private ProgressDialog loadingCardsProgressDialog;
    private int editCardId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra yields -1, so documentId becomes the string "-1".
        int documentIdInt = getIntent().getIntExtra("DOCUMENT_ID", -1);
        documentId = String.valueOf(documentIdInt);
        // Clears the inherited flag, because the deck being edited already exists.
        newDocument = false;

        // -1 means no particular card was requested; onLoadFinished checks for this before
        // searching.
        editCardId = getIntent().getIntExtra("CARD_ID", -1);

        Loader<SbLoaderResult<List<CardDisplay>>> cardDisplayLoader =
                        getSupportLoaderManager().getLoader(17);

        // LoaderManager keeps loader 17 across configuration changes, so a second onCreate skips
        // hiding the count and creating another progress dialog.
        if (cardDisplayLoader == null) {
            // Stays hidden until the finally block in onLoadFinished shows it again.
            cardCreateAdapter.hideCardCount();
            // initLoader calls onCreateLoader here, which is where the progress dialog appears.
            getSupportLoaderManager().initLoader(17, null, this);
        }
    }

    @Override
    public void onDestroy() {
        // Dismissed here so its window is not left attached to a destroyed activity.
        if (loadingCardsProgressDialog != null) {
            loadingCardsProgressDialog.dismiss();
            loadingCardsProgressDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public Loader<SbLoaderResult<List<CardDisplay>>> onCreateLoader(int id, Bundle args) {
        // Indeterminate and not cancelable, so the user cannot leave the dialog until
        // onLoadFinished dismisses it.
        loadingCardsProgressDialog = ProgressDialog.show(
            this,
            getString(R.string.please_wait),
            getString(R.string.loading_deck_data), true, false);

        return new CardDisplayLoader(this, PreferenceUtils.getToken(), documentId);
    }

    @Override
    public void onLoadFinished(Loader<SbLoaderResult<List<CardDisplay>>> listLoader,
                               SbLoaderResult<List<CardDisplay>> result) {
        // The finally block restores the card count on every path, including the early return
        // after an error.
        try {
            if (result.getException() != null) {
                // The dialog's button finishes the activity, because there is no deck to edit.
                SbActivityHelper.getInstance().showErrorDialog(getSupportFragmentManager(),
                                                               result.getException(),
                                                               "Unable to load deck.",
                                                               new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                });

                //Clear the exception so it's only displayed once
                result.setException(null);

                // This early return skips the dismiss further down, so the progress dialog is
                // closed here as well.
                if (loadingCardsProgressDialog != null) {
                    loadingCardsProgressDialog.dismiss();
                }

                return;
            }

            //If data is returned, create CardUserDisplay objects from it
            if (result.getData() != null) {
                // Cleared first so a repeated load does not append duplicates.
                cardList.clear();
                int cardDisplayIndex = 0;

                for (CardDisplay cardDisplay: result.getData()) {
                    List<ChunkBase> chunkList = cardDisplay.getChunks();
                    // Pads each card to at least two chunks by inserting a text chunk at index 1.
                    // A card with no chunks gets its first text chunk at index 0.
                    while (chunkList.size() < 2) {
                       // Worked example: a card with no chunks gets a chunk at min(1,0)=0 and then
                       // at min(1,1)=1, while a card with one chunk gets a single chunk after it
                       // at index 1.
                       chunkList.add(Math.min(1, chunkList.size()),
                                     new CardChunk(ChunkBase.CHUNK_SUB_TYPE.TEXT));
                    }

                    // Converted after padding, so the display passed in already holds at least two
                    // chunks.
                    CardUserDisplay cardUserDisplay =
                            DataObjectUtils.asCardUserDisplay(cardDisplay);

                    cardList.add(cardUserDisplay);

                    cardDisplayIndex++;
                }

                // Captured before any card is added, so both hideNewCardMessage calls below act on
                // this same view.
                CardEditAdapterView currentView = cardCreateAdapter.getCurrentView();

                //If no cards were returned from the server, add a single empty card
                if (cardList.size() == 0) {
                    cardCreateAdapter.addCard(false);
                    cardCreateAdapter.updateUi(true);
                    if (currentView != null) {
                        currentView.hideNewCardMessage(false);
                    }                      
                }

                cardCreateAdapter.notifyDataSetChanged();
                cardViewPager.setAdapter(cardCreateAdapter);
                // Counts only the cards from the server, not blank cards added here. For example,
                // 3 returned cards give 3 even though cardList later grows.
                existingCardCount = result.getData().size();

                if (editCardId != -1) {
                    int cardIndex = -1;

                    // Linear search matching each card key's id against the requested id. The
                    // first match wins.
                    for (int i = 0; i < cardList.size(); ++i) {
                        CardUserDisplay card = cardList.get(i);
                        if (card.getCardKey().getId().intValue() == editCardId) {
                            cardIndex = i;
                            break;
                        }
                    }

                    if (cardIndex != -1) {
                        cardViewPager.setCurrentItem(cardIndex);
                    } else {
                        // The requested id was not found, so a fresh card is appended and the
                        // pager moves to it at the last index.
                        cardCreateAdapter.addCard(false);
                        cardViewPager.setCurrentItem(cardList.size() - 1);
                    }

                } else {
                    // With no card requested, the last loaded card is shown. An empty deck already
                    // had a card added above, so the index is at least 0.
                    cardViewPager.setCurrentItem(cardList.size() - 1);
                }

                // Add an additional card that is ready for user edits
                cardCreateAdapter.addCard(false, false);
                cardCreateAdapter.updateUi(true);
                if (currentView != null) {
                    currentView.hideNewCardMessage(false);
                }
            }

            // Reached on success and when the result carries no data.
            if (loadingCardsProgressDialog != null) {
                loadingCardsProgressDialog.dismiss();
            }
        } finally {
            cardCreateAdapter.showCardCount();
        }
    }

    /**
     * No loader data is held outside cardList, so there is nothing to release.
     */
    @Override
    public void onLoaderReset(Loader<SbLoaderResult<List<CardDisplay>>> listLoader) {
    }

    /**
     * Debug dump of one chunk's type, subtype, text and url, labelled by its [card, chunk]
     * position.
     */
    void log(CardChunk cardChunk, int cardDisplayIndex, int chunkIndex) {
        Log.d(TAG, "cardChunk[" + cardDisplayIndex + "," + chunkIndex + "]:");
        Log.d(TAG, "    type = " + cardChunk.getType() + "/" + cardChunk.getSubType());
        Log.d(TAG, "    text = " + cardChunk.getText());
        Log.d(TAG, "    url  = " + cardChunk.getUrl());
    }
}
