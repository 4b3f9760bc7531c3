/*
 * Checked exception for a rejected billing transaction; every constructor forwards to SbException
 * unchanged, and getServiceError returns BILLING_INVALID_TRANSACTION, code 21, regardless of
 * message or cause.
 */
package com.calnorel.exception;

public class InvalidBillingTransactionException extends SbException {
  private static final long serialVersionUID = 5617180246971690589L;

  public InvalidBillingTransactionException() {
    super();
  }

  public InvalidBillingTransactionException(String detailMessage) {
    super(detailMessage);
  }

  public InvalidBillingTransactionException(Throwable throwable) {
    super(throwable);
  }

  public InvalidBillingTransactionException(String detailMessage, Throwable throwable) {
    super(detailMessage, throwable);
  }

  @Override
  public ServiceErrorEnum getServiceError() {
    return ServiceErrorEnum.BILLING_INVALID_TRANSACTION;
  }
}
