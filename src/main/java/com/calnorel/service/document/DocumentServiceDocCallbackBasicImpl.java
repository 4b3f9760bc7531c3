package com.calnorel.service.document;

import com.sb.data.client.document.DocumentDisplay;
import com.sb.data.client.document.DocumentKey;

/**
 * Base document callback with an empty onError; the other methods must be overridden by the child class.
 */
public class DocumentServiceDocCallbackBasicImpl implements DocumentService.DocumentCallback {
  /**
   * onAdded, onUpdated and onRetrieved throw UnsupportedOperationException. DocumentService calls
   * them on background threads, so a subclass that leaves one out lets the exception escape there.
   */
  @Override
  public void onAdded(DocumentKey documentKey) {
    throw new UnsupportedOperationException(
        "This method needs to be implemented in the child class.");
  }

  @Override
  public void onUpdated(Boolean result) {
    throw new UnsupportedOperationException(
        "This method needs to be implemented in the child class.");
  }

  @Override
  public void onRetrieved(DocumentDisplay document) {
    throw new UnsupportedOperationException(
        "This method needs to be implemented in the child class.");
  }

  /**
   * Left empty, so errors are ignored unless a subclass overrides this.
   */
  @Override
  public void onError(String cause) {

  }
}
