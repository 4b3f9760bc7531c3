/*
 * Abstract layer between SbException and registration errors; it adds no state, forwards all four
 * constructor forms unchanged and leaves getServiceError to subclasses such as
 * NewSchoolUserException.
 */
package com.calnorel.exception;

public abstract class UserRegistrationException extends SbException {
  private static final long serialVersionUID = 4572591746805521363L;

  public UserRegistrationException() {
    super();
  }

  public UserRegistrationException(String detailMessage) {
    super(detailMessage);
  }

  public UserRegistrationException(Throwable throwable) {
    super(throwable);
  }

  public UserRegistrationException(String detailMessage, Throwable throwable) {
    super(detailMessage, throwable);
  }
}
