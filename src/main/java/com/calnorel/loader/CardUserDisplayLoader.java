/*
 * Builds the card list for a study session of one document. Offline it reads stored cards and
 * converts each to a CardUserDisplay; online it asks Scoring.tempSession for up to 4000 cards with
 * the given filter and bucket. A null card list from either path leaves the returned list empty
 * rather than null.
 */
package com.calnorel.loader;

import android.content.Context;

import com.sb.data.client.document.card.CardDisplay;
import com.sb.data.client.document.card.CardUserDisplay;
import com.sb.data.client.scoring.SessionBucket;
import com.sb.data.client.scoring.SessionFilter;
import com.calnorel.exception.NoWrongsAvailableException;
import com.calnorel.exception.SbException;
import com.calnorel.exception.SbHttpUsingCacheException;
import com.calnorel.openapi.Flashcards;
import com.calnorel.openapi.Scoring;
import com.calnorel.util.DataObjectUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class CardUserDisplayLoader extends SbAsyncTaskLoader<List<CardUserDisplay>> {
  private final int id;
  private final SessionFilter sessionFilter;
  private final SessionBucket sessionBucket;
  private final boolean offline;
  private final String token;
  private final Random mRand = new Random();

  private static final int NUM_PREVIEW_CARDS = 5;
  private static final int DECK_BACK = 1;

  public CardUserDisplayLoader(
      Context context,
      String token,
      SessionFilter sessionFilter,
      SessionBucket sessionBucket,
      int id,
      boolean offline
  ) {
    super(context);
    this.token = token;
    this.sessionFilter = sessionFilter;
    this.sessionBucket = sessionBucket;
    this.id = id;
    this.offline = offline;
  }

  @Override
  public List<CardUserDisplay> load() throws SbException {
    List<CardUserDisplay> result = new ArrayList<>();

    if (offline) {
      // Cards are looked up by the id as a string; a null list leaves the result empty.
      List<CardDisplay> cards = Flashcards.findCardsSilently(token, Integer.toString(id));
      if (cards != null) {
        for (CardDisplay card : cards) {
          result.add(DataObjectUtils.asCardUserDisplay(card));
        }
      }
    } else {
      // Upper bound on the number of cards requested from the session call.
      int maxCards = 4000;
      try {
        List<CardUserDisplay> cards =
            Scoring.tempSession(token, sessionFilter.name(), sessionBucket.name(), id, maxCards);

        if (cards != null) {
          //if wrong cards are pulled back and are empty then we know that the user has no wrongs available for this document
          if (cards.isEmpty() && sessionFilter == SessionFilter.WRONGS) {
            // Thrown only online; an empty list for any other filter just yields an empty result.
            throw new NoWrongsAvailableException();
          }

          result.addAll(cards);
        }
      } catch (SbHttpUsingCacheException e) {
        // A cached list is used and the exception passed to setException; with no cached list the
        // exception is dropped and an empty list is returned.
        if (e.getResult() != null) {
          result.addAll((List<CardUserDisplay>) e.getResult());
          setException(e);
        }
      }
    }

    return result;
  }
}
