/*
 * Drives a ViewPager of flashcard editors: each page is a CardEditAdapterView whose tag is its
 * CardUserDisplay, so pages, keys and views are matched through that tag. The adapter keeps one
 * blank card at the end of the list, so swiping past the last card opens an empty editor. addCard,
 * getTrailingBlankCardCount and isValidCard maintain that rule. On a page change the adapter
 * updates position and copies the edited text back into each card's two chunks. On a single-step
 * forward swipe it sends the card just left to the DocumentService and posts a swipe event. The
 * navigation toolbar's count text and previous/next buttons are refreshed from position and the
 * last valid card.
 */
package com.calnorel.ui.cardcreate;

import android.app.Activity;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.sb.data.client.document.card.CardDisplay;
import com.sb.data.client.document.card.CardKey;
import com.sb.data.client.document.card.CardUserDisplay;
import com.sb.data.client.document.chunk.CardChunk;
import com.sb.data.client.document.chunk.ChunkBase;
import com.calnorel.audio.AudioBtnListener;
import com.calnorel.events.CrdCrtAdprSwipeToNewCardEvent;
import com.calnorel.service.document.DocumentService;
import com.calnorel.service.document.DocumentServiceCardCallbackBasicImpl;
import com.calnorel.ui.upgrade.IUpgradeListener;
import com.calnorel.ui.widget.cardcreation.CardEditAdapterView;
import com.calnorel.ui.widget.cardcreation.NavigationToolbarContainer;
import com.calnorel.ui.widget.cardcreation.StyleToolbarContainer;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class CardCreateAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener, CardEditListener {

	/**
	 * When true, the idle-scroll handler stops showing the new-card message on the last page.
	 */
	private static final boolean                 LOCAL_DEBUG             = false;

	/**
	 * Indexes into a card's chunk list; createCardUserDisplay always builds exactly two chunks, so
	 * both indexes exist for cards made here.
	 */
	private static final int                     FRONT_SIDE              = 0;
	private static final int                     BACK_SIDE               = 1;


	private final AudioBtnListener  audioBtnListener;

	private        String                        deckId;
	private        String                        origCardIdStr;   // for context of card add
	private        IUpgradeListener              onUpgradeListener;
	private        DocumentService               service;
	private        ArrayList<CardUserDisplay>    cardUserDisplayList;
	/**
	 * Index of the selected page, written by onPageSelected, setPosition and removeCurrentCard;
	 * most list lookups use it directly.
	 */
	private        int position = 0;
	private        Button next;
	private        Button previous;
	private        TextView cardCount;
	private        boolean canAddCard = false;
	private        Activity activity;
	private        StyleToolbarContainer styleToolbarContainer;
	/**
	 * Highest page index the user has selected so far; when it reaches the last page, the idle
	 * handler counts trailing blank cards in the total.
	 */
	private        int seenCardCount;
	private        ViewPager viewPager;
	private        final CardEditAdapterView.Callbacks cardEditAdapterViewCallbacks;

	private static final String       TAG                   = CardCreateAdapter.class.getSimpleName();


	/**
	 * The list passed in is stored as given, not copied, so the caller and getCardUserDisplayList
	 * share the same list.
	 */
	public CardCreateAdapter(Activity activity, ViewPager viewPager, NavigationToolbarContainer navigationToolbarContainer, StyleToolbarContainer styleToolbarContainer, ArrayList<CardUserDisplay> cardList, boolean tempNewCard, AudioBtnListener audioBtnListener, CardEditAdapterView.Callbacks cardEditAdapterViewCallbacks) {
		super();

		this.activity = activity;
		this.viewPager = viewPager;
		this.styleToolbarContainer = styleToolbarContainer;
		this.cardCount = navigationToolbarContainer.getCardCountTextView();
		this.previous = navigationToolbarContainer.getPreviousCardButton();
		this.next = navigationToolbarContainer.getNextCardButton();
		this.audioBtnListener = audioBtnListener;
		this.cardUserDisplayList = cardList;
		this.cardEditAdapterViewCallbacks = cardEditAdapterViewCallbacks;

		// With tempNewCard, a null list is replaced and a blank card is added unless one already
		// trails the list.
		if (tempNewCard) {
			if (cardUserDisplayList == null)
				cardUserDisplayList = new ArrayList<CardUserDisplay>(10);
			addCard(false);
		}
	}


	public ArrayList<CardUserDisplay> getCardUserDisplayList() {
		return cardUserDisplayList;
	}


	public void setOnUpgradeListener(IUpgradeListener onUpgradeListener) {
		this.onUpgradeListener = onUpgradeListener;
	}


	public IUpgradeListener getOnUpgradeListener() {
		return onUpgradeListener;
	}


	public void setService(DocumentService service) {
		this.service = service;
	}


	public void setDeckId(String deckId) {
		this.deckId = deckId;
	}


	public void setOrigCardIdStr(String origCardIdStr) {
		this.origCardIdStr = origCardIdStr;
	}


	/**
	 * Appends the given card, or a new blank one when null, then notifies the pager; it always
	 * returns true.
	 */
	private boolean addCard(CardUserDisplay cardDisplay) {
		if (cardUserDisplayList == null)
			cardUserDisplayList = new ArrayList<CardUserDisplay>(10);

		if (cardDisplay == null) {
			cardUserDisplayList.add(createCardUserDisplay());
		} else {
			cardUserDisplayList.add(cardDisplay);
		}

		notifyDataSetChanged();

        return true;
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.view.PagerAdapter#instantiateItem(android.view.ViewGroup, int)
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Each call builds a fresh editor view; tagging it with the card lets destroyItem,
		// isViewFromObject and getCardEditAdapterView find it again.
		CardEditAdapterView inflatedView = new CardEditAdapterView(activity, styleToolbarContainer, audioBtnListener, cardEditAdapterViewCallbacks);
		inflatedView.setOnUpgradeListener(this.onUpgradeListener);
		inflatedView.setCardEditListener(this);

		CardUserDisplay cardUserDisplay = cardUserDisplayList.get(position);
		inflatedView.setTag(cardUserDisplay);

		// A null slot gets a new blank card inserted at this index, shifting later cards, and the
		// view is initialised from whatever now sits at the index.
		if (cardUserDisplay == null) {
			cardUserDisplayList.add(position, createCardUserDisplay());
		}

		if(inflatedView != null){
		    inflatedView.reInit(cardUserDisplayList.get(position));
		}

		container.addView(inflatedView, 0);

		// A page built as a neighbour, rather than the selected page, shows the new-card prompt
		// when it is the trailing card. Page 0 is excluded.
		if (position != 0) {
		    //handle slide even for 2nd card.
			if(position == cardUserDisplayList.size()-1 && inflatedView != null && position != this.position){
				inflatedView.showNewCardMessage();
			}
		}

		// The card object is the page key that getItemPosition and isViewFromObject compare
		// against.
		return cardUserDisplay;
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.view.PagerAdapter#destroyItem(android.view.ViewGroup, int, java.lang.Object)
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view is found by its card tag and persisted before removal, so edits survive the
		// page leaving the screen.
		CardEditAdapterView cardEditAdapterView = (CardEditAdapterView)container.findViewWithTag(object);

		if(cardEditAdapterView != null){
		    cardEditAdapterView.persist(true);
		}

		container.removeView(cardEditAdapterView);
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.view.PagerAdapter#getItemPosition(java.lang.Object)
	 */
	@Override
	public int getItemPosition(Object object) {
		// A card no longer in the list yields POSITION_NONE, so after notifyDataSetChanged the
		// pager drops its page instead of keeping a stale one.
		int pos = cardUserDisplayList.indexOf(object);

		if (pos < 0)
			return POSITION_NONE;

		return pos;
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.view.PagerAdapter#getCount()
	 */
	@Override
	public int getCount() {
		return cardUserDisplayList == null ? 0 : cardUserDisplayList.size();
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.view.PagerAdapter#isViewFromObject(android. view.View, java.lang.Object)
	 */
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return object.equals(view.getTag());
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.view.PagerAdapter#restoreState(android.os.Parcelable, java.lang.ClassLoader)
	 */
	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		Log.i(TAG, "restore state called");
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.view.PagerAdapter#saveState()
	 */
	@Override
	public Parcelable saveState() {
		Log.i(TAG, "save state called");
		// Returns no adapter state, so the pager saves nothing of its own for this adapter.
		return null;
	}


	public int getPosition() {
		// Clamps a negative index to 0.
		return position > 0 ? position : 0;
	}


	public void setPosition(int position) {
		Log.d(TAG, "Logging: setPosition(" + position + ")");

		if(position < 0){
		    this.position = 0;
		    return;
		}

		// diff is old minus new, so position + diff is the old index. For example, moving from 3
		// to 5 gives diff -2 and saves card 3, the card being left.
		int diff = this.position - position;
		save(position + (diff));
		this.position = position;
	}


	/**
	 * Copies the trimmed front and back text from the card's view into chunks 0 and 1. Nothing
	 * happens when the list is null, the index is past the end, or no view is attached for that
	 * card.
	 */
	private void save(int position) {
		if (cardUserDisplayList == null || position >= cardUserDisplayList.size()) {
			Log.d(TAG, "Logging: Null or Index out of range, not saving. " + position);
		} else {
			Log.i(TAG, "Saving " + position);

			final CardEditAdapterView cardEditAdapterView = getCardEditAdapterView(position);
			if (cardEditAdapterView != null) {
				final String front = cardEditAdapterView.getEnteredFront(true);
				final String back = cardEditAdapterView.getEnteredBack(true);
				((CardChunk) cardUserDisplayList.get(position).getChunks().get(FRONT_SIDE)).setText(front.trim());
				((CardChunk) cardUserDisplayList.get(position).getChunks().get(BACK_SIDE)).setText(back.trim());
			}
		}
	}


	/**
	 * Removes the selected card, then strips every trailing blank card, adds one blank only if the
	 * list is now empty, and clamps position to the last valid card. For example, [A, B, blank] at
	 * position 1 becomes [A] with position 0.
	 */
	public void removeCurrentCard() {
		cardUserDisplayList.remove(position);

		int trailingCardsToRemove = getTrailingBlankCardCount();

		while (trailingCardsToRemove > 0) {
			int index = cardUserDisplayList.size() - 1;

			cardUserDisplayList.remove(index);

			trailingCardsToRemove--;
		}

		if (cardUserDisplayList.isEmpty()) {
			addCard(createCardUserDisplay());
		}

		position = Math.min(position, getIndexOfLastValidCard(0));

		updateUi(true);
		if (getCurrentView() != null) {
			getCurrentView().hideNewCardMessage(false);
		}
		notifyDataSetChanged();
	}


	/**
	 * Throws IndexOutOfBoundsException if position is beyond the list.
	 */
	public CardUserDisplay getCurrentCard() {
		return cardUserDisplayList != null ? cardUserDisplayList.get(position) : null;
	}


	/**
	 * Saves the current view before deciding, unlike the two-argument form called with false.
	 */
	public boolean addCard(boolean validateCurrentCard) {
		return addCard(validateCurrentCard, true);
	}


	/**
	 * Returns true only when a card was appended. Validation failure, or an existing trailing
	 * blank card, adds nothing. For example, [A] becomes [A, blank] and returns true, while [A,
	 * blank] returns false.
	 */
	public boolean addCard(boolean validateCurrentCard, boolean saveCurrentView) {
		boolean cardAdded = false;

		if (saveCurrentView) {
			saveCurrentView();
		}

		if (validateCurrentCard && !isValidCard()) {
			Log.d(TAG, "Logging: Not valid card.");
		} else {
			int blankCardsCount = getTrailingBlankCardCount();

			if (blankCardsCount < 1 || cardUserDisplayList.size() < 1) {
				//Add blank cards until there is one trailing blank card.
				while (blankCardsCount < 1 || cardUserDisplayList.size() < 1) {
					CardUserDisplay newCard = createCardUserDisplay();
					cardAdded = addCard(newCard);
					blankCardsCount++;
				}
			} else {
				cardAdded = false;
			}
		}

		return cardAdded;
	}


	/**
	 * Creates a new card with two chunks.
	 * 
	 * @return A new card with two empty chunks.
	 * @see CardDisplay
	 * @see CardChunk
	 */
	private static CardUserDisplay createCardUserDisplay() {
		CardUserDisplay newCard = new CardUserDisplay();
		newCard.setChunks(new ArrayList<ChunkBase>(2));

		newCard.getChunks().add(new CardChunk());
		newCard.getChunks().add(new CardChunk());

		return newCard;
	}


	/**
	 * Counts cards from the end back to the first valid one. For example, [A, blank, blank] gives
	 * 2, and an all-blank list gives its size. The current view is persisted first so the count
	 * sees its latest state.
	 */
	public int getTrailingBlankCardCount() {
		final CardEditAdapterView currentView = getCurrentView();

		if (currentView != null) {
			currentView.persist(false);
		}

		int blankCards = 0;

		// Find the number of blank cards in this deck, (blank cards are trailing cards that do not contain any valid content)
		for (int index = cardUserDisplayList.size() - 1; index >= 0; index--) {
			CardUserDisplay card = cardUserDisplayList.get(index);
			if (isValidCard(card)) {
				break;
			}
			blankCards++;
		}

		return blankCards;
	}


	/**
	 * A null slot at the selected index is filled with a blank card. The result is null when that
	 * card's view is not currently attached to the pager.
	 */
	public CardEditAdapterView getCurrentView() {
		if(position < cardUserDisplayList.size()){
			if((getPosition() >= cardUserDisplayList.size()) || cardUserDisplayList.get(this.position) == null){
				cardUserDisplayList.add(position, createCardUserDisplay());
				Log.d(TAG,"Logging: getCurrentView: cardUserDisplayList.size() = " +cardUserDisplayList.size());
			}
		}

		return getCardEditAdapterView(position);
	}


	/**
	 * A utility method to save the user input from the current view. Use this when you need to force the current view to save its data before whatever action you are currently engaged in occurs (i.e., when you delete a card).
	 */
	public void saveCurrentView() {
		Log.d(TAG, "Logging: saveCurrentView" + position);
		save(position);
	}


	/**
	 * Checks the card at position, and throws if position is beyond the list.
	 */
	public boolean isValidCard() {
		boolean isValid = isValidCard(cardUserDisplayList.get(position));
		Log.d(TAG, "Logging: Validating card " + position + ": " + isValid);
		return isValid;
	}


	/**
	 * A card is valid when either side has text, or either side is an IMAGE or AUDIO chunk with a
	 * non-empty url. A null card or null chunk list is invalid. The first two chunks must exist
	 * and be CardChunks, or the get or cast fails.
	 */
	public static boolean isValidCard(CardDisplay card) {
		boolean isContentRcvd = false;

		if (card != null && card.getChunks() != null) {
			CardChunk front = (CardChunk) card.getChunks().get(FRONT_SIDE);
			CardChunk back = (CardChunk) card.getChunks().get(BACK_SIDE);

			//Text based checks.
			if (StringUtils.isNullOrEmpty(front.getText()) && StringUtils.isNullOrEmpty(back.getText())) {
				isContentRcvd = false;
			} else {
				isContentRcvd = true;
			}

			//Front side checks.
			if (! isContentRcvd) {
				if (front.getSubType().equals(ChunkBase.CHUNK_SUB_TYPE.IMAGE) || front.getSubType().equals(ChunkBase.CHUNK_SUB_TYPE.AUDIO)) {
					if (!StringUtils.isNullOrEmpty(front.getUrl())) {
						isContentRcvd = true;
					} else {
						isContentRcvd = false;
					}
				}
			}

			//Back side checks.
			if (! isContentRcvd) {
				if (back.getSubType().equals(ChunkBase.CHUNK_SUB_TYPE.IMAGE) || back.getSubType().equals(ChunkBase.CHUNK_SUB_TYPE.AUDIO)) {
					if (!StringUtils.isNullOrEmpty(back.getUrl())) {
						isContentRcvd = true;
					} else {
						isContentRcvd = false;
					}
				}
			}
		} else {
			isContentRcvd = false;
		}

		return isContentRcvd;
	}


	/**
	 * False for a null or empty list; otherwise it is true if at least one card passes
	 * isValidCard.
	 */
	public boolean isAnyCardValid() {
		boolean anyValid = false;

		if (cardUserDisplayList != null) {
			for (CardUserDisplay card : cardUserDisplayList) {
				if (isValidCard(card)) {
					anyValid = true;
				}
			}
		} else {
			anyValid = false;
		}

		return anyValid;
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageScrollStateChanged(int)
	 */
	@Override
	public void onPageScrollStateChanged(int state) {

		// When the user starts dragging, canAddCard records whether the drag began on the last
		// page.
		if (state == ViewPager.SCROLL_STATE_DRAGGING) {
			// TODO if the card scrolled from is not valid, then we do not
			// allow saving further down the line. Possibly show a helpful
			// util on both upload and save of the deck that alerts the user
			// the card is not valid and must be corrected.
			canAddCard = position == cardUserDisplayList.size() - 1;
		} else if (state == ViewPager.SCROLL_STATE_IDLE) {
			if(position < cardUserDisplayList.size()-1) {
				CardEditAdapterView cardEditAdapterView = getCardEditAdapterView(cardUserDisplayList.size() - 1);
				if(cardEditAdapterView != null && !LOCAL_DEBUG ){
					cardEditAdapterView.showNewCardMessage();
				}
			}
			getCurrentView().hideNewCardMessage(false);

			//Check if we have  seen last page of the deck. If we have update card count, else don't.
			if(seenCardCount == getCount() - 1){
				updateCardCount(true);
			}else{
				updateCardCount(false);
			}
		}
	}


	/**
	 * Returns null for an out-of-range index or for a card whose page is not currently
	 * instantiated.
	 */
	private CardEditAdapterView getCardEditAdapterView(int position) {
		return (position >= 0 && position < cardUserDisplayList.size()) ? (CardEditAdapterView)viewPager.findViewWithTag(cardUserDisplayList.get(position)) : null;
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageScrolled(int, float, int)
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// When scrolling off the second-to-last page, the last page's prompt fades as 1 -
		// offset^4. For example, an offset of 0.5 gives 0.9375, so the prompt stays mostly visible
		// until near the end of the swipe.
		if (position == getCount() - 2) {
			CardEditAdapterView emptyEditor = getCardEditAdapterView(cardUserDisplayList.size() - 1);
			if (emptyEditor != null)
				emptyEditor.setNewCardMessageAlpha(1.0 - Math.pow(positionOffset, 4.0));
		}
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageSelected(int)
	 */
	@Override
	public void onPageSelected(final int pos) {
		Log.d(TAG, "Logging: onPageSelected pos " + pos);

		canAddCard = false;

		// diff is old index minus new, so -1 means one step forward and cardIndex is the page just
		// left.
		int diff = this.position - pos;
		this.position = pos;

		if (position > seenCardCount) {
			seenCardCount = position;
		}

		// Jumps of more than one page skip saving and events.
		if (diff > 1 || diff < -1) {
			//Rapid page scrolling, do nothing.
		} else {
			final int cardIndex = pos + diff;
			final int calculatedPosition = calculatePosition(cardIndex);
			// The upload happens only on a one-step forward swipe where the page left is not the
			// last card, and only when deckId is set. calculatedPosition is that card's 1-based
			// rank among valid cards.
			if (diff == -1 && cardUserDisplayList.size()-1 > cardIndex) {
				final CardEditAdapterView cardEditAdapterView = getCardEditAdapterView(cardIndex);
				if(cardEditAdapterView != null ){
					cardEditAdapterView.persist(true);
				}
				final CardUserDisplay cardDisplay = cardUserDisplayList.get(cardIndex);

				if (cardDisplay != null && !StringUtils.isNullOrEmpty(deckId)) {
					// The card counts as new when it has no key or key id yet; a positive id from
					// onAdded is stored as its key.
					final boolean isNewCard = (diff == -1 && (cardDisplay.getCardKey() == null || cardDisplay.getCardKey().getId() == null)) ? true : false;
					service.addCard(PreferenceUtils.getToken(), cardDisplay, calculatedPosition, deckId, origCardIdStr, new DocumentServiceCardCallbackBasicImpl() {

						@Override
						public void onAdded(Integer cardUserDisplayId) {
							if (cardUserDisplayId.intValue() > 0) {
								cardDisplay.setCardKey(new CardKey(cardUserDisplayId.intValue()));
							}
							if(isNewCard){
								EventBus.getDefault().post(new CrdCrtAdprSwipeToNewCardEvent(true));
							}else {
								EventBus.getDefault().post(new CrdCrtAdprSwipeToNewCardEvent(false));
							}
						}


						@Override
						public void onError(String errorMessage) {
							Log.e(TAG, errorMessage);
						}
					});
				}
			} else if(diff <= 1){
				EventBus.getDefault().post(new CrdCrtAdprSwipeToNewCardEvent(false));
			}
		}

		// Selecting the last page appends a blank card unless one already trails the list.
		if(pos == cardUserDisplayList.size() - 1) {
			addCard(false);
		}

		Log.i("CardPageChangeListener", "Changed page...");
	}


	/**
	 * Counts valid cards before cardPosition and adds 1. For example, for [valid, blank, valid],
	 * cardPosition 2 yields 2.
	 */
	public int calculatePosition(int cardPosition) {
		int calculatedPosition = 0;

		for (int i = 0; i < cardPosition; i++) {
			if (isValidCard(cardUserDisplayList.get(i))) {
				calculatedPosition++;
			}
		}

		return calculatedPosition + 1;
	}


	/**
	 * Updates the card count and the enabled state and alpha of the previous and next buttons.
	 * 
	 * @param validateCurrentCard
	 *            whether to save the current view first
	 */
	public void updateUi(boolean validateCurrentCard) {
		// The save runs only when the current card's view is attached and validateCurrentCard is
		// set.
		final CardEditAdapterView currentView = getCardEditAdapterView(position);
		if (currentView != null && validateCurrentCard) {
			saveCurrentView();
		}

		updateCardCount(false);

		// On the first page, Previous is disabled and its background is dimmed to alpha 70 out of
		// 255.
		if (position == 0) {
			previous.setEnabled(false);
			previous.getBackground().setAlpha(70);
		} else {
			previous.setEnabled(true);
			previous.getBackground().setAlpha(255);
		}

		int lastValidCardIndex = getIndexOfLastValidCard(0);

		// Next is disabled once position is past the last valid card, i.e. on a trailing blank.
		// For example, in [A, blank] at position 1, the last valid index is 0.
		if (position > lastValidCardIndex) {
			next.setEnabled(false);
			next.getBackground().setAlpha(70);
		} else {
			next.setEnabled(true);
			next.getBackground().setAlpha(255);
		}
	}


	/**
	 * The total is all cards when nextPageSelected is true, otherwise cards minus trailing blanks.
	 * It is raised to at least 1 and at least the current page number. For example, [A, B, blank]
	 * at position 2 with false shows "3/3".
	 */
	public void updateCardCount(final boolean nextPageSelected) {
		int totalCards;
		if (nextPageSelected) {
			totalCards = getCount();
		} else {
			totalCards = getCount() - getTrailingBlankCardCount();
		}
		totalCards = totalCards < 1 ? 1 : totalCards;
		int currCard = position + 1;
		totalCards = currCard > totalCards ? currCard : totalCards;
		cardCount.setText(currCard + "/" + totalCards);
	}


	public void hideCardCount() {
		cardCount.setVisibility(View.INVISIBLE);
	}


	public void showCardCount() {
		cardCount.setVisibility(View.VISIBLE);
	}


	public void hideSlide() {
		// Casts each pager child, so every child must be a CardEditAdapterView.
		for (int i = viewPager.getChildCount() - 1; i >= 0; i--) {
			CardEditAdapterView child = (CardEditAdapterView) viewPager.getChildAt(i);
			child.hideNewCardMessage(false);
		}
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see com.calnorel.ui.cardcreate.CardEditListener#onCardEdited()
	 */
	@Override
	public void onCardEdited() {
		// After an edit, a trailing blank card is ensured without reading the view back, and the
		// buttons and count are refreshed without saving.
		addCard(false, false);
		updateUi(false);

		CardEditAdapterView currentView = getCurrentView();
		if (currentView != null) {
			currentView.hideNewCardMessage(false);
		}
	}


	/**
	 * A utility method to locate the last valid card in the deck.
	 * 
	 * @param defaultIndex
	 *            The index returned when no card is valid
	 * @return the index of the last valid card, or defaultIndex if there is none
	 */
	public int getIndexOfLastValidCard(int defaultIndex) {
		int index = defaultIndex;

		// Scans from the end, so the first valid card found is the last one.
		for (int i = getCount() - 1; i >= 0; i--) {
			CardDisplay card = cardUserDisplayList.get(i);
			if (isValidCard(card)) {
				index = i;
				break;
			}
		}

		return index;
	}
}
