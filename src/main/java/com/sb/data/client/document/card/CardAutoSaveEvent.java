/*
 * Describes one pending card save: what happened to which card, in which document, and by which
 * user. The static factories are the normal way to build one; each passes the shared fields
 * through the private constructor and then sets the type. The new-card and borrow factories choose
 * between the at-end and in-middle types using their boolean argument. The public no-argument
 * constructor leaves every field null or false and exists for GWT.
 */
package com.sb.data.client.document.card;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.document.DocumentKey;
import com.sb.data.client.user.UserKey;

import java.io.Serializable;

public class CardAutoSaveEvent implements Serializable, IsSerializable {
    private static final long serialVersionUID = 1L;

    private TYPE type;
    private DocumentKey doc;
    private UserKey user;
    private CardDisplay card;
    /**
     * Starts false. Only setFailedBefore changes it.
     */
    private boolean failedBefore;


    // Needed for GWT.
    public CardAutoSaveEvent() {}
    
    /**
     * Shared by every factory. It leaves type unset, so each factory must assign it before
     * returning.
     */
    private CardAutoSaveEvent(DocumentKey doc, UserKey user, CardDisplay card) {
    	this();
        this.doc = doc;
        this.user = user;
        this.card = card;
    }

    public static CardAutoSaveEvent getDeleteEvent(DocumentKey doc, UserKey user, CardDisplay card) {
    	CardAutoSaveEvent ret = new CardAutoSaveEvent(doc, user, card);
    	ret.type = TYPE.DELETE;
    	return ret;
    }

    public static CardAutoSaveEvent getEditEvent(DocumentKey doc, UserKey user, CardDisplay card) {
    	CardAutoSaveEvent ret = new CardAutoSaveEvent(doc, user, card);
    	ret.type = TYPE.EDIT;
    	return ret;
    }

    public static CardAutoSaveEvent getMoveEvent(DocumentKey doc, UserKey user, CardDisplay card) {
    	CardAutoSaveEvent ret = new CardAutoSaveEvent(doc, user, card);
    	ret.type = TYPE.MOVE;
    	return ret;
    }

    /**
     * With atEndOfDeck true the type is BORROW_AT_END, otherwise BORROW_IN_MIDDLE.
     */
    public static CardAutoSaveEvent getBorrowEvent(DocumentKey doc, UserKey user, CardDisplay borrowedCard, boolean atEndOfDeck) {
    	CardAutoSaveEvent ret = new CardAutoSaveEvent(doc, user, borrowedCard);
    	if (atEndOfDeck) {
    		ret.type = TYPE.BORROW_AT_END;
    	}
    	else {
    		ret.type = TYPE.BORROW_IN_MIDDLE;
    	}
    	return ret;
    }

    /**
     * With atEndOfDeck true the type is NEW_AT_END, otherwise NEW_IN_MIDDLE.
     */
    public static CardAutoSaveEvent getNewCardEvent(DocumentKey doc, UserKey user, CardDisplay newCard, boolean atEndOfDeck) {
    	CardAutoSaveEvent ret = new CardAutoSaveEvent(doc, user, newCard);
    	if (atEndOfDeck) {
    		ret.type = TYPE.NEW_AT_END;
    	}
    	else {
    		ret.type = TYPE.NEW_IN_MIDDLE;
    	}
    	return ret;
    }

    public TYPE getType() {
		return type;
	}

	public void setType(TYPE type) {
		this.type = type;
	}

	public DocumentKey getDoc() {
        return doc;
    }

    public void setDoc(DocumentKey doc) {
        this.doc = doc;
    }

    public UserKey getUser() {
        return user;
    }

    public void setUser(UserKey user) {
        this.user = user;
    }

    public CardDisplay getCard() {
        return card;
    }

    public void setCard(CardDisplay card) {
        this.card = card;
    }

    public boolean isFailedBefore() {
        return failedBefore;
    }

    public void setFailedBefore(boolean failedBefore) {
        this.failedBefore = failedBefore;
    }

    /**
     * No factory produces TOGGLE_MASTRY; it can only be assigned through setType.
     */
    public enum TYPE {DELETE, EDIT, MOVE, NEW_AT_END, NEW_IN_MIDDLE, BORROW_AT_END, BORROW_IN_MIDDLE, TOGGLE_MASTRY};
}
