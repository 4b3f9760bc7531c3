/*
 * Abstract base of the checked exceptions here; each concrete subclass must implement
 * getServiceError, so any caught SbException can be mapped to a ServiceErrorEnum without knowing
 * its exact type.
 */
package com.calnorel.exception;

public abstract class SbException extends Exception {
  private static final long serialVersionUID = 4572591746805521363L;

  public SbException() {
    super();
  }

  public SbException(String detailMessage) {
    super(detailMessage);
  }

  public SbException(Throwable throwable) {
    super(throwable);
  }

  public SbException(String detailMessage, Throwable throwable) {
    super(detailMessage, throwable);
  }

  public abstract ServiceErrorEnum getServiceError();

}
