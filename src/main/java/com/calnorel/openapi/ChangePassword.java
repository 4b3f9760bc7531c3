package com.calnorel.openapi;

import com.calnorel.exception.SbException;
import com.calnorel.http.SbPostRequest;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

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
    // Both passwords go in the form body, as LoginUtils sends the login password. Only the token
    // is a query value.
    final String path = "user/changePassword.{format}" +
                                         "?token={token}";
    MultiValueMap<String, Object> formData = new LinkedMultiValueMap<String, Object>();
    formData.add("oldPassword", oldPassword);
    formData.add("newPassword", newPassword);
    Boolean changePassword = (new SbPostRequest()).execute(path,
                                                           Boolean.class,
                                                           formData,
                                                           "json",
                                                           token);
    // The Boolean body is unboxed, so a null response throws NullPointerException instead of
    // returning false.
    return changePassword.booleanValue();
  }
}
