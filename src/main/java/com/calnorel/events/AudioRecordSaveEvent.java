/*
 * Reports a finished recording: its card side and the saved audio file's Uri.
 */
package com.calnorel.events;

import android.net.Uri;

import com.calnorel.ui.cardcreate.CardSide;

public class AudioRecordSaveEvent {
  public final CardSide cardSide;
  public final Uri audioFileUri;

  public AudioRecordSaveEvent(CardSide cardSide, Uri audioFileUri) {
    this.cardSide = cardSide;
    this.audioFileUri = audioFileUri;
  }
}
