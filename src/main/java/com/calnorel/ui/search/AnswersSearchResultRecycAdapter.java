/*
 * Binds homework-help search results (HomeworkHelpResult) into answer rows and wires each row's
 * save-to-deck button. Term and definition are rendered as HTML, and an author line shows the name
 * and, when present, a usage count. The avatar is either a circle-cropped picture loaded with
 * Glide or a grey circle showing the author's initials. The item's checked flag decides what the
 * button does. A checked card is removed from its deck by a REST call, after which SearchFragment
 * is asked to offer an undo. An unchecked card opens SaveCardToDeckActivity for a result, started
 * through the fragment.
 */
package com.calnorel.ui.search;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.sb.data.client.document.HomeworkHelpResult;
import com.sb.data.client.document.card.DeleteCard;
import com.sb.data.client.document.card.DeleteCardWrapper;
import com.calnorel.R;
import com.calnorel.SbApplication;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;
import com.calnorel.retrofit.ApiV2RestClient;
import com.calnorel.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Answers adapter for the Search Results screen
 */
public class AnswersSearchResultRecycAdapter extends SearchResultBaseAdapter {

	private static final String TAG = AnswersSearchResultRecycAdapter.class.getSimpleName();

	private Context context;

	/**
	 * Held weakly so the adapter does not keep the fragment alive. Every use goes through get()
	 * and is skipped when it returns null.
	 */
	private WeakReference<Fragment> fragment;

    AnswersSearchResultRecycAdapter(final Context context, Fragment fragment, final List<Object> list) {
		super(context, list);
		this.context = context;
		this.fragment = new WeakReference<Fragment>(fragment);
    }

	@Override
	protected int getSearchResultLayout() {

		return R.layout.recyc_item_searchresult_answers;
	}

	@Override
	protected boolean setSearchResultView(Object resultItem, final ViewHolder holder, final int position) {
		// Stays false for any item that is not a HomeworkHelpResult, and the holder is then left
		// untouched.
		boolean success = false;
		if (resultItem instanceof HomeworkHelpResult) {
			final HomeworkHelpResult document = (HomeworkHelpResult) resultItem;
			//setting title text:
			if (document.getTerm() == null) {
				// Null text is set to empty rather than skipped, so a holder that was bound before
				// keeps no text from an earlier item.
				holder.titleText.setText("");
			} else {
				// Html.fromHtml turns markup in the term into styled text instead of showing the
				// tags.
				holder.titleText.setText(Html.fromHtml(document.getTerm()));
			}
			if (document.getDefinition() == null) {
				holder.descriptionText1.setText("");
			} else {
				holder.descriptionText1.setText(Html.fromHtml(document.getDefinition()));
			}
			if (document.getAuthor() != null) {
				String userFI = document.getAuthor().getFirstName();
				String userLI = document.getAuthor().getLastName();

				// Null names become empty so the concatenations below never print "null". For
				// example, first "Ana" and last null give "By Ana ".
				userFI = userFI == null ? "" : userFI;
				userLI = userLI == null ? "" : userLI;

				//set description text:
				if (!StringUtils.isNullOrEmpty(document.getAuthor().getDocumentName())) {
					holder.secondItemText1.setVisibility(View.VISIBLE);
					holder.secondItemText1.setText(document.getAuthor().getDocumentName());
				} else {
					holder.secondItemText1.setVisibility(View.GONE);
				}

				if (document.getNumAuthors() != null) {
					// With names Ana and Lee and getNumAuthors() of 12, this reads "By Ana Lee •
					// Used 12 times".
					holder.secondItemText2.setText("By " + userFI + " " + userLI + " \u2022 Used " + Long.toString(document.getNumAuthors()) + " times" );
				} else {
					holder.secondItemText2.setText("By " + userFI + " " + userLI);
				}

				// The picture is loaded only while the fragment is alive and the link is
				// non-empty. INVISIBLE hides the initials but keeps their layout space.
				if (fragment.get() != null && !StringUtils.isNullOrEmpty(document.getAuthor().getPicLink())) {
					String loadUrl = document.getAuthor().getPicLink();
					holder.initialsText.setVisibility(View.INVISIBLE);
					Glide.with(fragment.get())
							.load(loadUrl)
							.apply(RequestOptions.circleCropTransform())
							.into(holder.image);
				} else {
					// if no pic link, show grey circle with first and last name initials
					holder.initialsText.setVisibility(View.VISIBLE);
					// Clearing cancels any pending Glide request for this image, so an earlier
					// load cannot replace the grey circle.
					Glide.with(holder.image).clear(holder.image);
					holder.image.setImageResource(R.drawable.circle_grey);

					// Only the first letter of each name is kept, so "ana" and "lee" become "AL".
					// An empty first name leaves just "L".
					if (StringUtils.isNullOrEmpty(userFI)) {
						// continue
					} else if (userFI.length() > 0) {
						userFI = userFI.substring(0, 1);
					}

					if (StringUtils.isNullOrEmpty(userLI)) {
						// continue
					} else if (userLI.length() > 0) {
						userLI = userLI.substring(0, 1);
					}

					String initials = userFI.toUpperCase() + userLI.toUpperCase();
					holder.initialsText.setText(initials);
				}
			} else {
				// With no author, every author view is reset to a blank state with the grey
				// circle.
				holder.secondItemText1.setVisibility(View.GONE);
				holder.secondItemText2.setText("");
				holder.initialsText.setText("");
				Glide.with(holder.image).clear(holder.image);
				holder.image.setImageResource(R.drawable.circle_grey);
			}

			// The listener is replaced on every bind, so it always captures this row's document
			// and position.
			if (document.isChecked()) {
				holder.saveToDeckButtonImage.setImageResource(R.drawable.ic_save_to_deck_blue);
				holder.saveToDeckButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						((SbApplication) context.getApplicationContext()).sendGoogleAnalyticsEvent(EventCategory.SEARCH_RESULTS, EventAction.clicked_card_result, "remove card", 0L);
						((SbApplication) context.getApplicationContext()).sendGoogleAnalyticsEvent(EventCategory.SEARCH_RESULTS, EventAction.removed_card, String.valueOf(position), 0L);

						// httpcall to remove this card from the deck
						List<DeleteCardWrapper> cardsToRemove = new ArrayList<DeleteCardWrapper>();
						// A single card, identified by its id after being added to the deck, is
						// wrapped in a list for the remove call.
						DeleteCardWrapper deleteCardWrapper = new DeleteCardWrapper(new DeleteCard(document.getIdAfterAddedToDeck()));
						cardsToRemove.add(deleteCardWrapper);
						// The request runs on the IO scheduler, and both callbacks are delivered
						// on the main thread so they can touch the UI.
						ApiV2RestClient.getApiV2Client().removeCardsFromDeck(document.getDeckId(), cardsToRemove)
								.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
								.subscribe(new Action1<Object>() {
									@Override
									public void call(Object o) {
										// call fragment to show undo toast
										Fragment current = fragment.get();
										// The instanceof test also fails when the fragment has
										// been collected (get() returns null), and then no undo is
										// offered. The card id is null when there is no author.
										if (current instanceof SearchFragment) {
											((SearchFragment) current).undoDelete(position, document.getDeckName(), document.getDeckId(),
													document.getAuthor() == null ? null : String.valueOf(document.getAuthor().getCardId()), document.getTerm(), document.getDefinition());
										}
									}
								}, new Action1<Throwable>() {
									@Override
									public void call(Throwable throwable) {
										// On failure the error is logged and a short toast is
										// shown, and the row is left as it was.
										Log.e(TAG, "Failed to delete card from deck", throwable);
										Toast.makeText(context, "Failed to delete card from deck", Toast.LENGTH_SHORT).show();
									}
								});
					}
				});
			} else {
				holder.saveToDeckButtonImage.setImageResource(R.drawable.ic_save_to_deck_white);

				holder.saveToDeckButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {

						((SbApplication) context.getApplicationContext()).sendGoogleAnalyticsEvent(EventCategory.SEARCH_RESULTS, EventAction.clicked_card_result, "add card", 0L);
						((SbApplication) context.getApplicationContext()).sendGoogleAnalyticsEvent(EventCategory.SEARCH_RESULTS, EventAction.added_card, String.valueOf(position), 0L);

						// The activity receives the author's original card id (or null), the term,
						// the definition and the row position as extras.
						Intent intent = new Intent(context, SaveCardToDeckActivity.class);
						// A result without an author has no original card id to pass on.
						intent.putExtra("EXTRA_ORIGINAL_ID", document.getAuthor() == null ? null : String.valueOf(document.getAuthor().getCardId()));
						intent.putExtra("EXTRA_DOCUMENT_TERM", document.getTerm());
						intent.putExtra("EXTRA_DOCUMENT_DEFINITION", document.getDefinition());
						intent.putExtra("EXTRA_POSITION", position);
						// The result arrives in the fragment's onActivityResult under request code
						// REQUEST_SAVE_CARD_TO_DECK.
						Fragment current = fragment.get();
						// If the fragment is gone, the click only sends the two analytics events.
						if (current != null) {
							current.startActivityForResult(intent, SaveCardToDeckActivity.REQUEST_SAVE_CARD_TO_DECK);
						}
					}
				});
			}
			// A HomeworkHelpResult counts as bound whether or not it has an author.
			success = true;
		}
		return success;
	}
}
