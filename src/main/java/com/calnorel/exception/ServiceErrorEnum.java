/*
 * Maps numeric error codes to named errors; findByErrorMessage turns a server ErrorMessage into a
 * constant, while the exception classes here return fixed constants for client-side failures such
 * as billing, network and JSON errors.
 */
package com.calnorel.exception;

import com.sb.data.client.common.ErrorMessage;

public enum ServiceErrorEnum {
  WRONG_SERVER(-20),
  INVALID_HTTP_METHOD(1),
  INTERNAL_SERVER_ERROR(2),
  AUTHENTICATION_REQUIRED(3),
  FORMAT_ERROR(4),
  NOT_IMPLEMENTED(5),
  INSUFFICIENT_PRIVILEGES(6),

  INVALID_PARAMETERS(7),

  USER_ALREADY_EXISTS_ERROR(8),
  UNVERIFIED_USER_EXISTS_ERROR(9),
  PRE_POPULATED_USER_ERROR(10),
  NEW_SCHOOL_USER_ERROR(11),
  DEACTIVATED_USER_ERROR(12),
  BAD_EMAIL_ERROR(13),
  AGE_VERIFICATION_REQUIRED(30),
  AGE_VERIFICATION_PENDING(31),
  AGE_VERIFICATION_EMAIL_NOT_FOUND(32),
  OBSOLETE_CLIENT_ERROR(14),

  DOCUMENT_PRIVACY_ERROR(15),
  DOCUMENT_REQUIRES_PASSWORD_ERROR(16),

  FBC_AMBIGUITY_ERROR(17),

  PREMIUM_REQUIRED_ERROR(18),

  DOCUMENT_ERROR(19),

  FOLDER_SAME_NAME_ERROR(40),

  ERROR_CREATING_NETWORK_REQUEST(50),

  FBC_NORESPONSE_ERROR(60),
  FBC_NOEMAIL_ERROR(61),

  // Billing Errors
  BILLING_INVALID_RECEIPT(20), BILLING_INVALID_TRANSACTION(21), BILLING_INVALID_UPGRADE(25),

  // Http Errors
  NO_DATA_CONNECTION(30), SERVER_CONNECTION_TIMEOUT(31), SERVER_RESPONSE_TIMEOUT(32), SERVER_UNAVAILABLE_ERROR(
      33),

  // SB Client Errors
  JSON_SERIALIZATION_ERROR(100), JSON_DESERIALIZATION_ERROR(101), QUIZ_GENERATION_ERROR(200),

  UNKNOWN(5000);

  /**
   * Not unique across constants: 30, 31 and 32 each appear twice.
   */
  private int code;

  ServiceErrorEnum(final int code) {
    this.code = code;
  }

  public static ServiceErrorEnum findByErrorMessage(ErrorMessage errorMessage) {
    // The scan follows declaration order and returns the first match, so a shared code resolves to
    // the earlier constant: 30 gives AGE_VERIFICATION_REQUIRED, never NO_DATA_CONNECTION. No match
    // gives UNKNOWN, and a null errorMessage throws NullPointerException.
    for (ServiceErrorEnum see : values()) {
      if (see.code == errorMessage.getCode()) {
        return see;
      }
    }
    return UNKNOWN;
  }
}
