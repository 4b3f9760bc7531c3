package com.calnorel.loader;

import android.support.v4.app.LoaderManager;

/**
 * Loader callbacks for a {@link SbAsyncTaskLoader} that loads data of type T.
 *
 * @param <T> type of the loaded data
 */
public interface SbLoaderCallbacks<T> extends LoaderManager.LoaderCallbacks<SbLoaderResult<T>> {
}
