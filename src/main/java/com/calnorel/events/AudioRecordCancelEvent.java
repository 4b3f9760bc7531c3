/*
 * Event naming the card side whose audio recording was cancelled.
 */
package com.calnorel.events;

import com.calnorel.ui.cardcreate.CardSide;

public class AudioRecordCancelEvent {
  public final CardSide cardSide;

  public AudioRecordCancelEvent(CardSide cardSide) {
    this.cardSide = cardSide;
  }
}
