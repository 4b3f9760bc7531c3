/*
 * Fetches a raw string from a full URL with GET, without template expansion or common query
 * params. On failure it returns a cached body when caching is on, and it passes the result to
 * cacheResult.
 */
package com.calnorel.http;

import com.calnorel.exception.SbException;

import java.net.URI;

public class SbHttpRequest extends SbAbstractRequest {
	
	public SbHttpRequest() {
		super();
	}
	
	/**
	 * @param useCache
	 */
	public SbHttpRequest(boolean useCache) {
		super(useCache);
	}

	/**
	 * @param url
	 * @return java.lang.String value of url
	 * @throws SbException 
	 */	
	public String execute(String url) throws SbException {
		String json = null;
		try {
			json = super.restTemplate.getForObject(new URI(url), String.class);
		} catch (Exception e) {
			json = handleHttpException(e);
		}

		cacheResult(json);
		
		return json;
	}
}
