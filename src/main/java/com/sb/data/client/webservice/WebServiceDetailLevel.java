package com.sb.data.client.webservice;

/**
 * How much of an object the web service writes out. A value annotated with a level is written only
 * when the requested level is at least that level (ID &lt; SUMMARY &lt; DETAIL).
 */
public enum WebServiceDetailLevel {
	ID, SUMMARY, DETAIL
}
