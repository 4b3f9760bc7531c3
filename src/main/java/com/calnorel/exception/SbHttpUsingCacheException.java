package com.calnorel.exception;

/**
 * A network failure for which a cached result is still available from getResult.
 */
public class SbHttpUsingCacheException extends SbHttpException {
  private static final long serialVersionUID = -3855190478251148643L;
  /** Cached result used in place of network result */
  private Object result;

  public SbHttpUsingCacheException(Throwable throwable, Object result) {
    super(throwable);
    this.result = result;
  }

  public Object getResult() {
    return result;
  }
}
