/*
 * Checked exception carrying the ErrorMessage a server returned; its error is not fixed but looked
 * up from that message on each call to getServiceError.
 */
package com.calnorel.exception;

import com.sb.data.client.common.ErrorMessage;

public class SbOpenApiException extends SbException {
  private static final long serialVersionUID = -5637161294375946445L;
  private ErrorMessage errorMessage;

  public SbOpenApiException(ErrorMessage errorMessage) {
    super();
    this.errorMessage = errorMessage;
  }

  public SbOpenApiException(ErrorMessage errorMessage, Throwable t) {
    super(t);
    this.errorMessage = errorMessage;
  }

  public SbOpenApiException(ErrorMessage errorMessage, String message, Throwable t) {
    super(message, t);
    this.errorMessage = errorMessage;
  }

  @Override
  public ServiceErrorEnum getServiceError() {
    // Resolved through ServiceErrorEnum.findByErrorMessage, which dereferences the message, so
    // errorMessage must be non-null here; a code with no matching constant gives UNKNOWN.
    return ServiceErrorEnum.findByErrorMessage(errorMessage);
  }

  public ErrorMessage getErrorMessage() {
    return errorMessage;
  }
}
