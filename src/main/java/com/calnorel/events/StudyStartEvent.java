/*
 * Immutable carrier of one document id integer, read back through getDocumentId.
 */
package com.calnorel.events;

public class StudyStartEvent {
  private final int mDocumentId;

  public StudyStartEvent(int documentId) {
    mDocumentId = documentId;
  }

  public int getDocumentId() {
    return mDocumentId;
  }
}
