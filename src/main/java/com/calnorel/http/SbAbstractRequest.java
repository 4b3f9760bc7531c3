/*
 * Provides the shared plumbing for the HTTP request classes: a RestTemplate, URI building with
 * common query parameters, a JSON cache keyed by URI path, and error handling that either falls
 * back to that cache or turns bad JSON into exceptions. Subclasses call getRequestUri first, and
 * it stores the expanded URI in the uri field. cacheResult and getCachedResult then read that
 * field, so they act on whichever URI was built last on this instance. A network failure goes
 * through handleHttpException, which returns a cached body or throws. A parse failure goes through
 * handleJsonException, which always throws.
 */
package com.calnorel.http;

import com.sb.data.client.common.ErrorMessage;
import com.calnorel.db.SbJsonCache;
import com.calnorel.exception.SbException;
import com.calnorel.exception.SbHttpException;
import com.calnorel.exception.SbJsonDeserializationException;
import com.calnorel.exception.SbOpenApiException;
import com.calnorel.json.SbJsonMapper;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.springframework.http.HttpRequest;
import org.springframework.http.client.BufferingClientHttpRequestFactory;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.ResponseErrorHandler;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriTemplate;

public abstract class SbAbstractRequest {
	private static final String	TAG	= SbAbstractRequest.class.getSimpleName();
	
    /**
     * Both timeouts go to the Apache HttpClient request factory, so a request may wait up to 30
     * 000 ms to connect and 30 000 ms on reads.
     */
    private static final int	DEFAULT_CONNECT_TIMEOUT	= 30 * 1000;	// milliseconds
    private static final int	DEFAULT_READ_TIMEOUT	= 30 * 1000;    // milliseconds
    
	/**
	 * Built once when the class loads and shared by every instance, until debug() gives an
	 * instance a template of its own.
	 */
	private static RestTemplate defaultRestTemplate = null;
	static {
		defaultRestTemplate = new RestTemplate(true);
		defaultRestTemplate.getMessageConverters().add(new StringHttpMessageConverter());
		
	    HttpComponentsClientHttpRequestFactory httpComponentsClientHttpRequestFactory = new HttpComponentsClientHttpRequestFactory();
        httpComponentsClientHttpRequestFactory.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT);
        httpComponentsClientHttpRequestFactory.setReadTimeout(DEFAULT_READ_TIMEOUT);
		defaultRestTemplate.setRequestFactory(httpComponentsClientHttpRequestFactory);
		
		// request/response logging in debuggable builds
		if (PreferenceUtils.isDebuggable()) {
			List<ClientHttpRequestInterceptor> interceptors = new ArrayList<ClientHttpRequestInterceptor>();
			interceptors.add(new SbHttpRequestInterceptor());
			defaultRestTemplate.setInterceptors(interceptors);
			defaultRestTemplate.setErrorHandler(new SbHttpResponseHandler());
		}
	}

    /**
     * Starts as the shared template; debug() replaces it for this instance only.
     */
    protected RestTemplate		restTemplate;
	/**
	 * Holds the last URI built by getRequestUri; the cache key comes from its path, so it must be
	 * set before any cache store or lookup.
	 */
	protected URI				uri;
	
	/**
	 * When true, a failed request may be answered from the JSON cache, and successful results may
	 * be stored there.
	 */
	protected boolean			useCache;
	
	public SbAbstractRequest() {
		this(false);
	}	

	/**
	 * @param useCache whether the json cache may be used for this request
	 */
	public SbAbstractRequest(boolean useCache) {
		this.useCache = useCache;
		this.restTemplate = defaultRestTemplate;
	}
	
	/**
	 * Switches this request to its own template that logs full response bodies.
	 */
	public void debug() {
		this.restTemplate = new RestTemplate(true);
		this.restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
		
	    HttpComponentsClientHttpRequestFactory httpComponentsClientHttpRequestFactory = new HttpComponentsClientHttpRequestFactory();
        httpComponentsClientHttpRequestFactory.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT);
        httpComponentsClientHttpRequestFactory.setReadTimeout(DEFAULT_READ_TIMEOUT);
		// The buffering wrapper keeps the response body in memory, so the debug handler can read
		// it for logging before the converters read it again.
		this.restTemplate.setRequestFactory(new BufferingClientHttpRequestFactory(httpComponentsClientHttpRequestFactory));
		List<ClientHttpRequestInterceptor> interceptors = new ArrayList<ClientHttpRequestInterceptor>();
		interceptors.add(new SbHttpRequestInterceptor());
		this.restTemplate.setInterceptors(interceptors);
		this.restTemplate.setErrorHandler(new SbHttpDebugResponseHandler());
	}	
	
	/**
	 * Logs the response status and headers; never reports an error.
	 */
	private static class SbHttpResponseHandler implements ResponseErrorHandler {
		@Override
		public void handleError(ClientHttpResponse response) throws IOException {}
		
		@Override
		public boolean hasError(ClientHttpResponse response) throws IOException {
			// Returning false means no status counts as an error, so 4xx and 5xx bodies reach the
			// caller as ordinary responses. They are then parsed as JSON, where
			// handleJsonException may turn them into an SbOpenApiException.
			Log.d(TAG, "response: " + response.getStatusText() + ", " + response.getHeaders());
			return false;
		}
	}

	private static class SbHttpRequestInterceptor implements ClientHttpRequestInterceptor {	
		@Override
		public ClientHttpResponse intercept(HttpRequest httpRequest, byte[] body, ClientHttpRequestExecution execution) throws IOException {
			// A request without a body logs its method and URI; a request with a body is passed on
			// without a log line.
			if (body != null && body.length > 0) {
				try {
					new String(body, Charset.forName("UTF-8"));
				} catch (Throwable e) {
				}
			} else {
				Log.d(TAG, "request: " + httpRequest.getMethod() + " '" + httpRequest.getURI().toString() + "'");
			}
	        return execution.execute(httpRequest, body);
		}
	}	

	/**
	 * Logs the response status, headers and body; never reports an error.
	 */
	private static class SbHttpDebugResponseHandler implements ResponseErrorHandler {
		@Override
		public void handleError(ClientHttpResponse response) throws IOException {}
		
		@Override
		public boolean hasError(ClientHttpResponse response) throws IOException {
			Log.d(TAG, "response: " + response.getStatusText() + ", " + response.getHeaders());
			// Copies the whole body into the log line by line as UTF-8 before the template
			// converts it.
			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getBody(), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				Log.d(TAG, line);
			}
			// Reset body
			response.getBody().close();
			response.getBody().reset();
			return false;
		}
	}	
	
	/**
	 * @param e the exception
	 * @return java.lang.String the result from the cache, may be null
	 * @throws SbException the base exception class
	 */
	protected String handleHttpException(Exception e) throws SbException {
		Log.d(TAG, "handleHttpException", e);

		// With caching on, a stored body for the current uri path replaces the failed response.
		// Otherwise, or when nothing is stored, the failure is wrapped and thrown, so this method
		// never returns null.
		if(useCache) {
			String result = getCachedResult();
			if (result != null) {
				return result;
			}
		}
		
		throw new SbHttpException(e);
	}

	protected void handleJsonException(String method, URI uri, String r, Exception e) throws SbException {
		handleJsonException(method, uri, null, r, e);
	}	

	/**
	 * Logs the failed response and throws an SbOpenApiException if it holds an ErrorMessage,
	 * otherwise an SbJsonDeserializationException.
	 */
	protected void handleJsonException(String method, URI uri, MultiValueMap<?, ?> form, String r, Exception e) throws SbException {
		// Only the first 1000 characters are logged: a 2500-character body logs as its first 1000,
		// and a 300-character body logs in full.
		String rTrucated = null;
		if (r != null) {
			if (r.length() < 1000) {
				rTrucated = r;
			} else {
				rTrucated = r.substring(0, 1000);
			}
		}
		String message;
		if (form != null) {
			message = "handleJsonException: " + method + " " + uri + " form=" + form + " -> " + rTrucated;
			Log.d(TAG, message, e);
		} else {
			message = "handleJsonException: " + method + " " + uri + " -> " + rTrucated;
			Log.d(TAG, message, e);
		}
		// The failed body is first tried as an ErrorMessage; if it parses, the server's error is
		// thrown as an SbOpenApiException. Every other case ends in an
		// SbJsonDeserializationException, so this method never returns normally.
		if (r != null) {
			ErrorMessage errorMsg = null;
			try {
				errorMsg = SbJsonMapper.jsonToObject(r, ErrorMessage.class);
			} catch (Exception e1) {
				Log.e(TAG, "Cannot determine ErrorMessage", e1);
			}
			if (errorMsg != null) {
				Log.d(TAG, "ErrorMessage: " + errorMsg.getText());
				throw new SbOpenApiException(errorMsg);
			}
		}
		throw new SbJsonDeserializationException("Error deserializing json", e);
	}
	
	/**
	 * @return java.net.URI value requested
	 */
	protected URI getRequestUri(String urlTemplate, boolean includeCommonQueryParams, Object... uriVariableValues) {
		String urlString;
		// Common params begin with '&', so a template used with them should already contain a '?'
		// query. For example, "/quiz?id={id}" with 7 becomes the server followed by
		// "/quiz?id=7&applicationName=ANDROID...".
		if (includeCommonQueryParams) {
			urlString = PreferenceUtils.getApiServer() + urlTemplate + getCommonQueryParams();
		} else {
			urlString = PreferenceUtils.getApiServer() + urlTemplate;
		}
		UriTemplate uriTemplate = new UriTemplate(urlString);
		// Values fill the template variables in order of appearance; the result is both kept in
		// the uri field and returned.
		uri = uriTemplate.expand(uriVariableValues); // Warning !!!: will replace reserved chars automatically
		return uri;
	}
	
	protected void cacheResult(String r) {
		// Stores only when caching is on for this request and the configured cache size is
		// positive. The key is the path alone, so URIs that differ only in their query share one
		// entry.
		if(useCache && PreferenceUtils.getMaxJsonCacheSize() > 0) {
			SbJsonCache.getInstance().putOrUpdate(uri.getPath(), r);
		}
	}	


	/**
	 * @return java.lang.String the cached result for the current uri path
	 */
	protected String getCachedResult() {
		// Uses the same path-only key as cacheResult, so it answers for whichever URI was built
		// last.
		return SbJsonCache.getInstance().get(uri.getPath());
	}	

	protected static String getCommonQueryParams() {
		// Always starts with the application name, so the result is never empty.
		String commonQueryParamsString = "&applicationName=ANDROID";

		// Each metadata value is appended only when non-empty; if one read throws, values already
		// appended are kept and the rest are skipped.
		try {
			String version = Utils.getManifestMetadata("ver_major");
			if (version != null && version.length() > 0) {
				commonQueryParamsString += "&verMajor=" + version;
			}

			version = Utils.getManifestMetadata("ver_minor");
			if (version != null && version.length() > 0) {
				commonQueryParamsString += "&verMinor=" + version;
			}

			version = Utils.getManifestMetadata("bamboo_ver");
			if (version != null && version.length() > 0) {
				commonQueryParamsString += "&verPatch=" + version;
			}
		} catch (Exception e) {
			// ignore
		}

		return commonQueryParamsString;
	}
	
}
