/*
 * Sends a request with any HTTP method and entity, then maps the JSON body onto the requested
 * type. Each overload builds the URI and exchanges it for a String body, falling back to the cache
 * or throwing through handleHttpException on failure. It returns null when there is no response or
 * body, and caches the body only after it parses.
 */
package com.calnorel.http;

import com.calnorel.exception.SbException;
import com.calnorel.json.SbJsonMapper;

import java.net.URI;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

public class SbExchangeRequest extends SbAbstractRequest {
	
	public SbExchangeRequest() {
		super();
	}

	public SbExchangeRequest(boolean useCache) {
		super(useCache);
	}


	/**
	 * Same as the other execute, without the common query params.
	 * @return <T> value requested
	 * @throws SbException 
	 */
	public <T> T execute(String urlTemplate, HttpMethod httpMethod, HttpEntity<?> requestEntity, Class<T> responseType, Object...uriVariableValues) throws SbException {
		T o = null;
		ResponseEntity<String> responseEntity = null;
		String json = null;
		URI uri = null;
		
		try {
			uri = getRequestUri(urlTemplate, false, uriVariableValues);
			responseEntity = super.restTemplate.exchange(uri, httpMethod, requestEntity, String.class);
		} catch (Exception e) {
			json = handleHttpException(e);
		}

		// handleHttpException returns only a non-null cached body or throws, so a null json here
		// means the exchange succeeded and its body is used.
		if (json == null) {
			if (responseEntity == null) {
				return o;
			} else {
				json = responseEntity.getBody();
				if (json == null) {
					return o;
				}
			}
		}

		// A parse failure never reaches the cache, because handleJsonException always throws; o is
		// returned only after a successful parse.
		try {
			o = SbJsonMapper.jsonToObject(json, responseType);
			cacheResult(json);
		} catch (Exception e) {
			handleJsonException(httpMethod != null ? httpMethod.toString() : null, uri, json, e);
		}

		return o;
	}
		

	/**
	 * @return <T> value requested
	 * @throws SbException 
	 */
	public <T> T execute(String urlTemplate, HttpMethod httpMethod, HttpEntity<?> requestEntity, Class<T> responseType, boolean addCommonQueryParams, Object...uriVariableValues) throws SbException {
		T o = null;
		ResponseEntity<String> responseEntity = null;
		String json = null;
		URI uri = null;
		
		try {
			// Same flow as the overload above, except that common query params are added only when
			// addCommonQueryParams is true.
			uri = getRequestUri(urlTemplate, addCommonQueryParams, uriVariableValues);
			responseEntity = super.restTemplate.exchange(uri, httpMethod, requestEntity, String.class);
		} catch (Exception e) {
			json = handleHttpException(e);
		}

		if (json == null) {
			if (responseEntity == null) {
				return o;
			} else {
				json = responseEntity.getBody();
				if (json == null) {
					return o;
				}
			}
		}

		try {
			o = SbJsonMapper.jsonToObject(json, responseType);
			cacheResult(json);
		} catch (Exception e) {
			handleJsonException(httpMethod != null ? httpMethod.toString() : null, uri, json, e);
		}

		return o;
	}	
}
