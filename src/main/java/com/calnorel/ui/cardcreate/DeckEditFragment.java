/*
 * Loads an existing deck's cards into the card-creation screen inherited from DeckCreateFragment.
 * onCreateView reads the DOCUMENT_ID and CARD_ID arguments and starts loader 17 once, hiding the
 * card count while loading; onCreateLoader shows a progress dialog and builds the loader.
 * onLoadFinished either shows an error dialog whose button reports failure through mCallbacks, or
 * rebuilds cardList, attaches the adapter, selects the requested card or the last one, and ensures
 * a trailing blank card. The finally block makes the card count visible again whether loading
 * succeeded or not.
 */
package com.calnorel.ui.cardcreate;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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

public class DeckEditFragment extends DeckCreateFragment implements SbLoaderCallbacks<List<CardDisplay>> {


	private static final String TAG = DeckEditFragment.class.getSimpleName();

	private int editCardId;

	private ProgressDialog loadingCardsProgressDialog;


	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mShowDraftsWarningOnDestroy = false;
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = super.onCreateView(inflater, container, savedInstanceState);

		// A missing DOCUMENT_ID becomes the string "-1".
		int documentIdInt = getArguments().getInt("DOCUMENT_ID", -1);
		documentId = String.valueOf( documentIdInt );
		newDocument = false;
		editCardId = getArguments().getInt("CARD_ID", -1);

		// Check if loader has been initialized, if so, don't reinitialize.
		// Otherwise, tell loader manager to load user data
		Loader<SbLoaderResult<List<CardDisplay>>> cardLoader = getLoaderManager().getLoader(17);
		if (cardLoader == null) {
			// Initialize loader on new instantiation of fragment
		    cardCreateAdapter.hideCardCount();
			getLoaderManager().initLoader(17, null, this);
		}

		return view;
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see com.calnorel.loader.SbLoaderCallbacks#onCreateLoader(int, android.os.Bundle)
	 */
	@Override
	public Loader<SbLoaderResult<List<CardDisplay>>> onCreateLoader(int i, Bundle bundle) {
		// The dialog is indeterminate and cannot be cancelled; it is dismissed in onLoadFinished.
		loadingCardsProgressDialog = ProgressDialog.show(getActivity(), this.getString(R.string.please_wait), this.getString(R.string.loading_deck_data), true, false);

		return new CardDisplayLoader(getActivity(), PreferenceUtils.getToken(), documentId);
	}


	/**
	 * Fills the card list from the loaded cards and selects the card to show.
	 * @see com.calnorel.loader.SbLoaderCallbacks#onLoadFinished(android.support.v4.content.Loader, java.lang.Object)
	 */
	@Override
	public void onLoadFinished(Loader<SbLoaderResult<List<CardDisplay>>> loader, SbLoaderResult<List<CardDisplay>> result) {
		try {
			if (result.getException() != null) {
				SbActivityHelper.getInstance().showErrorDialog(getFragmentManager(), result.getException(), "Unable to load deck.", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mCallbacks.onEditDeckFailed();
					}
				});

				// Clearing the exception means a later delivery of this same result is no longer
				// treated as an error.
				result.setException(null);

				if (loadingCardsProgressDialog != null) {
					loadingCardsProgressDialog.dismiss();
				}

				return;
			}

			if (result.getData() != null) {
				cardList.clear();
				int cardDisplayIndex = 0;
				for (CardDisplay cardDisplay : result.getData()) {
					List<ChunkBase> chunkList = cardDisplay.getChunks();

					// Cards with no chunks are skipped. A single-chunk card gets a TEXT chunk so
					// that indexes 0 and 1 exist for the adapter.
					if (chunkList.size() > 0) {
						if (chunkList.size() < 2) {
							//we need atleast two chunks for front and back.
							chunkList.add(new CardChunk(ChunkBase.CHUNK_SUB_TYPE.TEXT));
						}

						CardUserDisplay cardUserDisplay = DataObjectUtils.asCardUserDisplay(cardDisplay);

						cardList.add(cardUserDisplay);
						cardDisplayIndex++;
					}
				}

				// The current view is looked up before the adapter is attached to the pager.
				CardEditAdapterView currentView = cardCreateAdapter.getCurrentView();
				//Add a new Card to the list.
				if(cardList.size() == 0){
					cardCreateAdapter.addCard(false);
					cardCreateAdapter.updateUi(true);

					if (currentView != null) {
						currentView.hideNewCardMessage(false);
					}
				}
				cardCreateAdapter.notifyDataSetChanged();
				cardViewPager.setAdapter(cardCreateAdapter);

				// Counts every loaded card, including any skipped for having no chunks.
				existingCardCount = result.getData().size();
				// Looks for the card whose key id matches CARD_ID and selects it.
				if (editCardId != -1) {
					int current = -1;
					for (int i = 0; i < cardList.size(); i++) {
						CardUserDisplay card = cardList.get(i);

						if (card.getCardKey().getId().intValue() == editCardId) {
							current = i;
							break;
						}
					}

					if (current != -1) {
						cardViewPager.setCurrentItem(current);
					} else {
						// Card not found in the loaded deck; show a new card at the end.
						cardCreateAdapter.addCard(false);
						cardViewPager.setCurrentItem(cardList.size() - 1);
					}
				} else {
					// With no CARD_ID, the pager opens on the last card.
					cardViewPager.setCurrentItem(cardList.size() - 1);
				}

				//Make sure a trailing blank card exists.
				cardCreateAdapter.addCard(false, false);

				cardCreateAdapter.updateUi(true);

				if (currentView != null) {
					currentView.hideNewCardMessage(false);
				}
			}

			if (loadingCardsProgressDialog != null) {
				loadingCardsProgressDialog.dismiss();
			}
		} finally {
            cardCreateAdapter.showCardCount();
		}
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see com.calnorel.loader.SbLoaderCallbacks#onLoaderReset(android.support.v4.content.Loader)
	 */
	@Override
	public void onLoaderReset(Loader<SbLoaderResult<List<CardDisplay>>> loader) { /* NO-OP */
	}


	/**
	 * Writes one chunk's type, subtype, text and url to the debug log under its card and chunk
	 * numbers.
	 */
	void log(CardChunk chunk, int cardNum, int chunkNum) {
		Log.d(TAG, "cardChunk["+ cardNum + ","+ chunkNum +"]:");
		Log.d(TAG, "    type = " + chunk.getType() +"/"+ chunk.getSubType());
		Log.d(TAG, "    text = " + chunk.getText());
		Log.d(TAG, "    url  = " + chunk.getUrl());

	}
}
