/*
 * Pairs a card side with the Throwable that ended its audio recording.
 */
package com.calnorel.events;

import com.calnorel.ui.cardcreate.CardSide;

public class AudioRecordErrorEvent {
  public final CardSide cardSide;
  public final Throwable error;

  public AudioRecordErrorEvent(CardSide cardSide, Throwable error) {
    this.cardSide = cardSide;
    this.error = error;
  }
}
