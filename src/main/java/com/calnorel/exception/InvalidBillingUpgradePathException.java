/*
 * Checked exception for a rejected billing upgrade; every constructor forwards to SbException
 * unchanged, and getServiceError returns BILLING_INVALID_UPGRADE, code 25, regardless of message
 * or cause.
 */
package com.calnorel.exception;

public class InvalidBillingUpgradePathException extends SbException {

  private static final long serialVersionUID = 6986789645086276678L;

  public InvalidBillingUpgradePathException() {
    super();
  }

  public InvalidBillingUpgradePathException(String detailMessage) {
    super(detailMessage);
  }

  public InvalidBillingUpgradePathException(Throwable throwable) {
    super(throwable);
  }

  public InvalidBillingUpgradePathException(String detailMessage, Throwable throwable) {
    super(detailMessage, throwable);
  }

  @Override
  public ServiceErrorEnum getServiceError() {
    return ServiceErrorEnum.BILLING_INVALID_UPGRADE;
  }
}
