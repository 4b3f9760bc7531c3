/*
 * Immutable carrier of the ServiceErrorEnum behind a login failure, exposed by getError and
 * printed by toString through the enum constant's name.
 */
package com.calnorel.events;

import com.calnorel.exception.ServiceErrorEnum;

public class LoginFailureDialogDismissEvent {
  private final ServiceErrorEnum mError;

  public LoginFailureDialogDismissEvent(ServiceErrorEnum error) {
    mError = error;
  }

  public ServiceErrorEnum getError() {
    return mError;
  }

  @Override
  public String toString() {
    return "LoginFailureDialogDismissEvent{" +
        "mError=" + mError +
        '}';
  }
}
