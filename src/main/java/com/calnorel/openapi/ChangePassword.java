package com.calnorel.openapi;

import com.calnorel.exception.SbException;
import com.calnorel.http.SbPostRequest;

/**
 * POST /user/changePassword.{format}
 * 
 * Change a user's password.
 */
public class ChangePassword extends SbAbstractOpenApi {

  public static boolean changePassword(
                                       String token,
                                       String oldPassword,
                                       String newPassword) throws SbException {
    // Both passwords are sent as query values. Argument order is oldPassword, newPassword, token,
    // matching the placeholders.
    final String path = "user/changePassword.{format}" +
                                         "?oldPassword={oldPassword}" +
                                         "&newPassword={newPassword}" +
                                         "&token={token}";
    Boolean changePassword = (new SbPostRequest()).execute(path,
                                                           Boolean.class,
                                                           "json",
                                                           oldPassword,
                                                           newPassword,
                                                           token);
    // The Boolean body is unboxed, so a null response throws NullPointerException instead of
    // returning false.
    return changePassword.booleanValue();
  }
}
