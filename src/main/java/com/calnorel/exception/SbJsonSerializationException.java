/*
 * Checked exception wrapping a JSON writing failure; both constructors take a cause, and
 * getServiceError always returns JSON_SERIALIZATION_ERROR, code 100.
 */
package com.calnorel.exception;

public class SbJsonSerializationException extends SbException {
  private static final long serialVersionUID = 8139252252821954255L;

  public SbJsonSerializationException(Throwable t) {
    super(t);
  }

  public SbJsonSerializationException(String message, Throwable t) {
    super(message, t);
  }

  @Override
  public ServiceErrorEnum getServiceError() {
    return ServiceErrorEnum.JSON_SERIALIZATION_ERROR;
  }

}
