package com.sb.data.client.webservice;

/**
 * Marker for model objects the web service writes out through their {@link WebServiceValue}
 * annotations.
 */
public interface WebServiceObject {
}
