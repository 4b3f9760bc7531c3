package com.calnorel.http;

import com.calnorel.exception.SbException;

public class SbPutRequest extends SbAbstractRequest {
	
	/**
	 * useCache stays false here, so any failure always ends in SbHttpException.
	 */
	public void execute(String urlTemplate, Object...uriVariableValues) throws SbException {
		try {
			super.restTemplate.put(getRequestUri(urlTemplate, true, uriVariableValues), null);
		} catch (Exception e) {
			// not expecting a response from a put, but still catch an exception
			handleHttpException(e);
		}
	}
	
}
