/*
 * Sends POST requests and maps their JSON responses onto the requested type. One overload sends an
 * empty entity that accepts gzip, one posts no body through postForObject, and one sends a
 * URL-encoded form. Network errors go through handleHttpException, and bad JSON goes through
 * handleJsonException, which always throws.
 */
package com.calnorel.http;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.sb.data.client.quiz.Quiz;
import com.calnorel.exception.SbException;
import com.calnorel.json.SbJsonMapper;
import com.calnorel.util.Log;

import java.net.URI;
import java.util.List;

import org.springframework.http.ContentCodingType;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.MultiValueMap;

/**
 * HTTP POST request
 */
public class SbPostRequest extends SbAbstractRequest {
	
	public SbPostRequest() {
		super();
	}
	
	/**
	 * @param useCache
	 */
	public SbPostRequest(boolean useCache) {
		super(useCache);
	}
	

	/**
	 * Posts and reads the response as a Quiz whose session id is prefixed to the raw json.
	 * @return <T> value requested
	 * @throws SbException 
	 */
	public <T> T execute(String urlTemplate, Class<T> responseType, List<Object> uriVariableValues) throws SbException {
		String json = null;
		URI uri = null;

		try {
			// The list is turned into varargs, so its order must match the order of the template
			// variables.
			uri = getRequestUri(urlTemplate, true, uriVariableValues.toArray());

			HttpHeaders requestHeaders = new HttpHeaders();
			requestHeaders.setAcceptEncoding(ContentCodingType.GZIP);
			HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);
			ResponseEntity<String> responseEntity = super.restTemplate.exchange(uri, HttpMethod.POST, requestEntity, String.class);
			if (responseEntity != null) {
				json = responseEntity.getBody();
			}
			Log.i("postResponse: ", json);
			
		} catch (Exception e) {
			json = handleHttpException(e);
		}
		
		T o = null;
		if (json != null) {
			try {
				o = SbJsonMapper.jsonToObject(json, responseType);
				// Only Quiz results are changed and cached. The session ID becomes the old ID,
				// then the marker "startJson", then the raw body; for example, "abc" with body
				// "{...}" becomes "abcstartJson{...}". Other types are returned uncached.
				if (o instanceof Quiz) {
					Quiz quiz = (Quiz)o;
					String jsonSession = quiz.getSessionID() + "startJson" + json;
					quiz.setSessionID(jsonSession);
					cacheResult(json);
				}
			} catch (JsonGenerationException e) {
				Log.d("Generation Exception: ", e.toString());
				handleJsonException("POST", uri, json, e);
			} catch (JsonMappingException e) {
				Log.d("Mapping exception: ", e.toString());
				handleJsonException("POST", uri, json, e);
			} catch (Exception e) {
				Log.d("General exception: ", e.toString());
				handleJsonException("POST", uri, json, e);
			}
		}
		
		return o == null ? null : o;
	}		
	
	/**
	 * @return <T> value requested
	 * @throws SbException 
	 */
	public <T> T execute(String urlTemplate, Class<T> responseType, Object...uriVariables) throws SbException {
		String json = null;
		T o = null;
		URI uri = null;
		try {
			uri = getRequestUri(urlTemplate, true, uriVariables);
			// Posts with no body; unlike the other overloads, this one never writes its result to
			// the cache.
			json = super.restTemplate.postForObject(uri, null, String.class);
			Log.d("SbPostRequest", json);
		} catch (Exception e) {
			json = handleHttpException(e);
		}
		
		if(json != null) {
			try {
				o = SbJsonMapper.jsonToObject(json, responseType);
			} catch (Exception e) {
				handleJsonException("POST", uri, json, e);
			}
		}
		return o;
	}	
	
	/**
	 * @param urlTemplate
	 * @param responseType
	 * @param formData
	 * @return <T> the post query encoded as a form
	 * @throws SbException 
	 */
	public <T> T execute(String urlTemplate, Class<T> responseType, MultiValueMap<?, ?> formData, Object...uriVariableValues) throws SbException {
		ResponseEntity<String> responseEntity = null;
		String json = null;
		URI uri = null;
		try {
			uri = getRequestUri(urlTemplate, true, uriVariableValues);
			
			HttpHeaders requestHeaders = new HttpHeaders();
			// Marks the request body as URL-encoded form data for the form map.
			requestHeaders.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
			responseEntity = super.restTemplate.exchange(uri, HttpMethod.POST, new HttpEntity<MultiValueMap<?, ?>>(formData, requestHeaders), String.class);
		} catch (Exception e) {
			json = handleHttpException(e);
		}

		if (json == null) {
			if (responseEntity == null) {
				return null;
			} else {
				json = responseEntity.getBody();
				if (json == null) {
					return null;
				}
			}
		}

		// The result is cached only after a successful parse; on failure, the form data is
		// included in the logged error message.
		try {
			T o = SbJsonMapper.jsonToObject(json, responseType);
			cacheResult(json);
			return o;
		} catch (Exception e) {
			handleJsonException(HttpMethod.POST.toString(), uri, formData, json, e);
		}
		
		return null;
	}	
}
