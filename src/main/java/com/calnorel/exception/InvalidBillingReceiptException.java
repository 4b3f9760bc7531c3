/*
 * Checked exception for a rejected billing receipt; its four constructors pass straight to
 * SbException, and getServiceError always reports BILLING_INVALID_RECEIPT, code 20, whatever
 * message or cause was given.
 */
package com.calnorel.exception;

public class InvalidBillingReceiptException extends SbException {

  private static final long serialVersionUID = 9113862891027217129L;

  public InvalidBillingReceiptException() {
    super();
  }

  public InvalidBillingReceiptException(String detailMessage) {
    super(detailMessage);
  }

  public InvalidBillingReceiptException(Throwable throwable) {
    super(throwable);
  }

  public InvalidBillingReceiptException(String detailMessage, Throwable throwable) {
    super(detailMessage, throwable);
  }

  @Override
  public ServiceErrorEnum getServiceError() {
    return ServiceErrorEnum.BILLING_INVALID_RECEIPT;
  }
}
