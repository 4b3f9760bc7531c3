/*
 * Fetches a deck's card list from the Flashcards API, using the token and document id fixed at
 * construction.
 */
package com.calnorel.loader;

import android.content.Context;

import com.sb.data.client.document.card.CardDisplay;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.Flashcards;

import java.util.List;

/**
 * Loads the cards of a deck for editing.
 */
public class CardDisplayLoader extends SbAsyncTaskLoader<List<CardDisplay>> {

    private final String token;
    private final String documentId;

    public CardDisplayLoader(Context context, String token, String documentId) {
        // Uses the one-argument base constructor, whereas ClassmateLoader and
        // PrivacySettingsLoader pass true as a second argument.
        super(context);
        this.token = token;
        this.documentId = documentId;
    }

    @Override
    public List<CardDisplay> load() throws SbException {
        return Flashcards.findCards(token, documentId);
    }
}
