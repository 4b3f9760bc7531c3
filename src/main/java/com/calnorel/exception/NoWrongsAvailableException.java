/*
 * Checked exception with no service error of its own: getServiceError returns UNKNOWN, code 5000,
 * and the constructors only forward message and cause to SbException.
 */
package com.calnorel.exception;

public class NoWrongsAvailableException extends SbException {

  public NoWrongsAvailableException() {
    super();
  }

  public NoWrongsAvailableException(String detailMessage) {
    super(detailMessage);
  }

  public NoWrongsAvailableException(Throwable throwable) {
    super(throwable);
  }

  public NoWrongsAvailableException(String detailMessage, Throwable throwable) {
    super(detailMessage, throwable);
  }

  @Override
  public ServiceErrorEnum getServiceError() {
    return ServiceErrorEnum.UNKNOWN;
  }
}
