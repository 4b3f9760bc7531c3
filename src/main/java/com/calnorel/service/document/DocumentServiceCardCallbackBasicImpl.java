package com.calnorel.service.document;

/**
 * Implements empty callback methods so you don't have to implement them all everywhere.
 * Extend from this class and implement the ones you need.
 */
public class DocumentServiceCardCallbackBasicImpl implements DocumentService.CardCallback {
  /**
   * Every method here does nothing, onError included. Override the ones the caller needs to react
   * to, or failures go unnoticed.
   */
  @Override
  public void onAdded(Integer cardUserDisplayId) {

  }

  @Override
  public void onUpdated(Boolean result) {

  }

  @Override
  public void onDeleted(Boolean result) {

  }

  @Override
  public void onError(String cause) {

  }
}
