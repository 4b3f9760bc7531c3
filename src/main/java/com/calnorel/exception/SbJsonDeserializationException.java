/*
 * Checked exception wrapping a JSON parse failure; both constructors take a cause, and
 * getServiceError always returns JSON_DESERIALIZATION_ERROR, code 101.
 */
package com.calnorel.exception;

public class SbJsonDeserializationException extends SbException {

  private static final long serialVersionUID = -1672978820358260730L;

  public SbJsonDeserializationException(Throwable t) {
    super(t);
  }

  public SbJsonDeserializationException(String message, Throwable t) {
    super(message, t);
  }

  @Override
  public ServiceErrorEnum getServiceError() {
    return ServiceErrorEnum.JSON_DESERIALIZATION_ERROR;
  }

}
