package com.sb.data.client.webservice;

/**
 * Marker for search results the web service writes out as a result list entry.
 */
public interface WebServiceResult {
}
