package com.calnorel.http;

import com.calnorel.exception.SbException;

public class SbDeleteRequest extends SbAbstractRequest {
	
	/**
	 * useCache stays false here, so any failure always ends in SbHttpException.
	 */
	public void execute(String urlTemplate, Object...uriVariableValues) throws SbException {
		try {
			super.restTemplate.delete(getRequestUri(urlTemplate, true, uriVariableValues));
		} catch (Exception e) {
			// not expecting a response from a delete, but still catch an exception
			handleHttpException(e);
		}
	}
}
