package com.calnorel.ui.cardcreate;

/**
 * Told by a card edit view when the user changes the card it shows.
 */
public interface CardEditListener {

    void onCardEdited();
}
