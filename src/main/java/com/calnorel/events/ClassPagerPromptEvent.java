package com.calnorel.events;

/**
 * Posted when the prompt button of an empty pager page is tapped; carries the page position.
 */
public class ClassPagerPromptEvent {
  private final int mPosition;

  public ClassPagerPromptEvent(int position) {
    mPosition = position;
  }

  public int getPosition() {
    return mPosition;
  }
}
