/*
 * A plain holder for four deck editor controls: the card count text, the next and previous
 * buttons, and a delete button. Each setter only stores its reference, and every field starts
 * null. The count text and both buttons can be read back, while the delete button has a setter
 * alone.
 */
package com.calnorel.ui.widget.cardcreation;

import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * Holds the card navigation controls of the deck editor so they can be handed to the card adapter
 * as one object.
 */
public class NavigationToolbarContainer {

    private TextView cardCountTextView;
    private Button nextCardButton;
    private Button previousCardButton;
    private ImageButton deleteButton;

    public TextView getCardCountTextView() {
        return cardCountTextView;
    }

    public void setCardCountTextView(TextView cardCountTextView) {
        this.cardCountTextView = cardCountTextView;
    }

    public Button getNextCardButton() {
        return nextCardButton;
    }

    public void setNextCardButton(Button nextCardButton) {
        this.nextCardButton = nextCardButton;
    }

    public Button getPreviousCardButton() {
        return previousCardButton;
    }

    public void setPreviousCardButton(Button previousCardButton) {
        this.previousCardButton = previousCardButton;
    }

    public void setDeleteButton(ImageButton deleteButton) {
        this.deleteButton = deleteButton;
    }
}
