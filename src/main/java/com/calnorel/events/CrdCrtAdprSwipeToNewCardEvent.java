/*
 * Immutable carrier of one boolean, mIsNewCard, fixed by the constructor and read back through
 * getIsNewCard.
 */
package com.calnorel.events;

public class CrdCrtAdprSwipeToNewCardEvent {
  private final boolean mIsNewCard;

  public CrdCrtAdprSwipeToNewCardEvent(boolean isNewCard) {
    mIsNewCard = isNewCard;
  }

  public boolean getIsNewCard() {
    return mIsNewCard;
  }
}
