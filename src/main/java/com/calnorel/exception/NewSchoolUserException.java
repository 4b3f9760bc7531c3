/*
 * Registration failure reported as NEW_SCHOOL_USER_ERROR, code 11; because it extends
 * UserRegistrationException, a catch of that type also catches it, and each constructor forwards
 * unchanged.
 */
package com.calnorel.exception;

public class NewSchoolUserException extends UserRegistrationException {
  private static final long serialVersionUID = 4572591746805521363L;

  public NewSchoolUserException() {
    super();
  }

  public NewSchoolUserException(String detailMessage) {
    super(detailMessage);
  }

  public NewSchoolUserException(Throwable throwable) {
    super(throwable);
  }

  public NewSchoolUserException(String detailMessage, Throwable throwable) {
    super(detailMessage, throwable);
  }

  @Override
  public ServiceErrorEnum getServiceError() {
    return ServiceErrorEnum.NEW_SCHOOL_USER_ERROR;
  }
}
