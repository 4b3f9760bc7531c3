package com.calnorel.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.calnorel.exception.SbException;
import com.calnorel.exception.SbHttpException;
import com.calnorel.exception.SbHttpUsingCacheException;
import com.calnorel.util.Log;

/**
 * Our custom AsyncTaskLoader implementation
 * 
 * Wraps the caught exceptions in a {@link SbLoaderResult}
 * 
 * @param <D> type of the loaded data
 */
public abstract class SbAsyncTaskLoader<D> extends AsyncTaskLoader<SbLoaderResult<D>> {

	private static final String TAG = SbAsyncTaskLoader.class.getSimpleName();

	private SbLoaderResult<D> result;
	/**
	 * Set by subclasses through setException during load and attached to that load's successful
	 * result; cleared when each load starts.
	 */
	private SbException exception;
	private boolean useCacheOnError;

	/**
	 * Creates a loader that does not use cached results on error.
	 * 
	 * When useCacheOnError is true and load() throws a
	 * SbHttpUsingCacheException, the cached result is set
	 * in the SbLoaderResult together with that exception.
	 * Otherwise the exception is wrapped in a SbHttpException
	 * and no data is set.
	 */
	public SbAsyncTaskLoader(Context context) {
		this(context, false);
	}

	public SbAsyncTaskLoader(Context context, boolean useCacheOnError) {
		super(context);
		this.useCacheOnError = useCacheOnError;
		result = null;
		exception = null;
	}

	/**
	 * Runs load() and wraps its data or the thrown exception
	 * in a {@link SbLoaderResult}.
	 */
	@Override
	public SbLoaderResult<D> loadInBackground() {

		SbLoaderResult<D> newResult = new SbLoaderResult<D>();
		exception = null;

		try {
			D data = load();
			newResult.setData(data);
			// Lets a subclass that recovered from an error report it alongside the data.
			if (exception != null) {
				newResult.setException(exception);
			}
		} catch (SbHttpUsingCacheException e) {
			Log.e(TAG, "Query failed, using cached result", e);
			if (useCacheOnError) {
				newResult.setException(e);
				newResult.setData((D) e.getResult());
			} else {
				newResult.setException(new SbHttpException(e));
			}
		} catch (SbException e) {
			Log.e(TAG, "Query failed", e);
			newResult.setException(e);
		}

		return newResult;
	}

	/**
	 * Don't override
	 * 
	 * Implementations must override load
	 */
	@Override
	public void deliverResult(SbLoaderResult<D> data) {

		SbLoaderResult<D> oldData = result;
		// Kept so onStartLoading can deliver it again without reloading.
		result = data;

		// A stopped loader keeps the result without delivering it.
		if (isStarted()) {
			super.deliverResult(data);
		}

		// The old result is released only after the new one is delivered, and never when it is the
		// same instance.
		if (oldData != null && oldData != data) {
			onReleaseResources(oldData);
		}
	}

	/**
	 * Don't override
	 */
	@Override
	protected void onStartLoading() {

		// A held result is delivered again; a new load starts only when there is none.
		if (result != null) {
			deliverResult(result);
		} else {
			forceLoad();
		}
	}

	/**
	 * Don't override
	 */
	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	/**
	 * Don't override
	 */
	@Override
	protected void onReset() {
		onStopLoading();

		if (result != null) {
			releaseResources(result);
		}
	}

	/**
	 * Don't override
	 */
	@Override
	public void onCanceled(SbLoaderResult<D> result) {
		super.onCanceled(result);
		releaseResources(result);
	}

	/**
	 * Does nothing; subclasses release data through onReleaseResources.
	 */
	private void releaseResources(SbLoaderResult<D> result) {
	}

	protected void setException(SbException exception) {
		this.exception = exception;
	}

	public void onReleaseResources(SbLoaderResult<D> data) {
		// To be overridden by subclasses
	}

	/**
	 * Runs on a background thread; an SbException thrown here becomes the result's exception.
	 */
	public abstract D load() throws SbException;

}
