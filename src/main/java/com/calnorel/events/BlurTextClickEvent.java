/*
 * Immutable carrier of the recycPosition integer given to its constructor, returned unchanged by
 * getRecycPosition.
 */
package com.calnorel.events;

public class BlurTextClickEvent {
  private final int recycPosition;

  public BlurTextClickEvent(int recycPosition) {
    this.recycPosition = recycPosition;
  }

  public int getRecycPosition() {
    return recycPosition;
  }
}
