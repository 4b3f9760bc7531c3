/*
 * Wraps one page of typed search hits with an overall hit count and an optional exception, for
 * web-service and serialized results. getResults never returns null, and addResult creates the
 * list on first use and raises the total by one for each added hit.
 */
package com.sb.data.client.search;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.Entity;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.exception.SBGenericException;
import com.sb.data.client.webservice.WebServiceResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@LegacyType("com.sb.data.client.search.SearchResultContainer")
public class SearchResultContainer<T extends SearchBase<? extends Entity>> implements WebServiceResult, Serializable, IsSerializable {

  private static final long serialVersionUID = 1L;

  private List<T> results;
  private long totalResults;
  private SBGenericException exception;

  public SearchResultContainer() {
  }

  public SearchResultContainer(final List<T> results, final long totalResults) {
    this.results = results;
    this.totalResults = totalResults;
  }

  @JsonProperty
  public List<T> getResults() {
    // An unset list reads as an immutable empty list, so callers populate it through setResults or
    // addResult rather than by adding to this value.
    return this.results != null ? this.results : Collections.<T>emptyList();
  }

  @JsonProperty
  public long getTotalResults() {
    return this.totalResults;
  }

  public void setResults(final List<T> results) {
    this.results = results;
  }

  public void setTotalResults(final long totalResults) {
    this.totalResults = totalResults;
  }

  public void addResult(final T t) {
    if (results == null) {
      results = new ArrayList<T>();
    }
    results.add(t);
    // Each added hit increments totalResults; after the two-argument constructor with total 40,
    // one addResult makes it 41.
    ++this.totalResults;
  }
  
  @JsonProperty
  public SBGenericException getException() {
    return exception;
  }
  
  public void setException(SBGenericException exception) {
    this.exception = exception;
  }
}
