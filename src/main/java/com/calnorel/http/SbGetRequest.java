/*
 * Performs a GET for a JSON body and maps it onto the requested type, serving from the cache when
 * offline or when the request fails. A result that came from the cache after a failure is
 * delivered by throwing an SbHttpUsingCacheException that carries the parsed object. A fresh
 * result is returned, and it is cached if the device is online.
 */
package com.calnorel.http;

import com.calnorel.exception.SbException;
import com.calnorel.exception.SbHttpUsingCacheException;
import com.calnorel.exception.ServiceErrorEnum;
import com.calnorel.json.SbJsonMapper;
import com.calnorel.network.NetworkReceiver;
import com.calnorel.util.Log;

import java.net.URI;

import org.springframework.http.ContentCodingType;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/**
 * HTTP GET request
 */
public class SbGetRequest extends SbAbstractRequest {
	private static final String	TAG	= SbGetRequest.class.getSimpleName();

	/**
	 * Caching is on by default for GET requests.
	 */
	public SbGetRequest() {
		super(true);
	}
	
	/**
	 * @param useCache
	 */
	public SbGetRequest(boolean useCache) {
		super(useCache);
	}

	/**
	 * Expands urlTemplate with uriVariableValues and reads the json response.
	 * @return <T> value requested
	 * @throws SbException 
	 */
	public <T> T execute(String urlTemplate, Class<T> responseType, Object...uriVariableValues) throws SbException {
		String json = null;
		Exception httpException = null;
		URI uri = null;
		
		try {
			uri = getRequestUri(urlTemplate, true, uriVariableValues);
			// Offline with caching on, the network is skipped and the cached body is used; if that
			// body is null, the method returns null below.
			if(!NetworkReceiver.isOnline() && useCache) { // not online - use the cached result
				json = getCachedResult();
			} else {
				Log.d("sessionRequest: ", uri.toString());
				HttpHeaders requestHeaders = new HttpHeaders();
				requestHeaders.setAcceptEncoding(ContentCodingType.GZIP);
				HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);
				
				ResponseEntity<String> responseEntity = super.restTemplate.exchange(uri, HttpMethod.GET, requestEntity, String.class);
				if (responseEntity != null) {
					json = responseEntity.getBody();
				}
			}
		} catch (Exception e) {
			httpException = e;
			json = handleHttpException(e);
		}

		// A body that is exactly the privacy error's name as a JSON string, meaning the name
		// wrapped in double quotes, is treated like no result.
		if (json == null || json.equals("\"" + ServiceErrorEnum.DOCUMENT_PRIVACY_ERROR.toString() + "\"")) {
			return null;
		}

		T o = null;
		try {
			o = SbJsonMapper.jsonToObject(json, responseType);
		} catch (Exception e) {
			handleJsonException("GET", uri, json, e);
		}
		
		try {
			if (o != null) {
				// the result came from the cache after a failed request
				if (httpException != null) {
					// Fallback results are reported by exception, so callers that catch
					// SbHttpUsingCacheException can still read the cached object from it.
					throw new SbHttpUsingCacheException(httpException, o);
				} 
				// Offline cache hits leave httpException null but fail this check, so they are
				// never written back to the cache.
				if(NetworkReceiver.isOnline()) {
					cacheResult(json);
				}
			}
		} catch (SbHttpUsingCacheException e) {
			throw e;
		} catch (Exception e) {
		        return null;
              }

		return o;
	}		
}
