package com.calnorel.loader;

import com.calnorel.exception.SbException;

/**
 * Result delivered by a {@link SbAsyncTaskLoader}: the loaded data, the exception raised while
 * loading, or both (cached data together with the exception that made the loader use it).
 *
 * @param <D> type of the loaded data
 */
public class SbLoaderResult<D> {

    private D data;
    private SbException exception;

    public D getData() {
        return data;
    }

    public void setData(D data) {
        this.data = data;
    }

    public SbException getException() {
        return exception;
    }

    /**
     * Callers set null once they have shown the error, so a redelivered result does not show it again.
     */
    public void setException(SbException exception) {
        this.exception = exception;
    }
}
