/*
 * Wraps a network failure and classifies it once, in the constructor, by searching the cause chain
 * for unknown-host and timeout exceptions. The chosen ServiceErrorEnum is kept in error, returned
 * by getServiceError and used by getMessage to pick a fixed text instead of the cause's message.
 */
package com.calnorel.exception;

import com.calnorel.util.Log;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;

public class SbHttpException extends SbException {
  private static final long serialVersionUID = -5637161294375946445L;
  private static final String TAG = SbHttpException.class.getSimpleName();
  private ServiceErrorEnum error = null;

  public SbHttpException(Throwable throwable) {
    super(throwable);

    Throwable t = throwable;
    // The search checks the given throwable and at most four of its causes, stopping at the first
    // match; an IOException wrapping a SocketTimeoutException yields SERVER_RESPONSE_TIMEOUT at
    // depth 1.
    int maxDepth = 5;
    int currentDepth = 0;

    // Walk the cause chain to map known network failures to a specific error
    while (currentDepth < maxDepth && error == null && t != null) {
      if (t instanceof UnknownHostException) {
        error = ServiceErrorEnum.NO_DATA_CONNECTION;
      } else if (t instanceof ConnectTimeoutException) {
        error = ServiceErrorEnum.SERVER_CONNECTION_TIMEOUT;
      } else if (t instanceof SocketTimeoutException) {
        error = ServiceErrorEnum.SERVER_RESPONSE_TIMEOUT;
      }
      t = t.getCause();
      currentDepth++;
    }

    // Anything unmatched falls back to SERVER_UNAVAILABLE_ERROR, so error is never null after
    // construction and the switch in getMessage always has a value.
    if (error == null) {
      // Unable to find a relevant error
      Log.d(TAG, "Unknown http exception", throwable);
      error = ServiceErrorEnum.SERVER_UNAVAILABLE_ERROR;
    }
  }

  @Override
  public ServiceErrorEnum getServiceError() {
    return error;
  }

  @Override
  public String getMessage() {
    String s;
    // SERVER_UNAVAILABLE_ERROR has no case of its own, so it reads as "Unknown http error.".
    switch (error) {
      case NO_DATA_CONNECTION: {
        s = "No data connection.";
        break;
      }
      case SERVER_CONNECTION_TIMEOUT: {
        s = "Connection attempt timed out.";
        break;
      }
      case SERVER_RESPONSE_TIMEOUT: {
        s = "Read timed out.";
        break;
      }
      default: {
        s = "Unknown http error.";
      }
    }
    return s;
  }
}
