/*
 * Bundles a list of results with their total count, optional highlight fragments keyed by entity
 * key, and an optional map of network profiles keyed by entity key, for JSON and web-service
 * output. The two-argument constructor leaves highlights null, and networks is set only through
 * setNetworks.
 */
package com.sb.data.client.search;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.EntityKey;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.network.NetworkProfile;
import com.sb.data.client.webservice.WebServiceResult;
import com.sb.data.client.webservice.WebServiceValue;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

@LegacyType("com.sb.data.client.search.SimpleSearchResult")
@WebServiceValue("simpleSearchResult")
public class SimpleSearchResult<T> implements WebServiceResult, Serializable, IsSerializable {

  private static final long serialVersionUID = 1L;

  List<T> searchResults;
  int totalResults;
  Map<EntityKey, List<String>> highlights;
  Map<EntityKey, NetworkProfile> networks;

  public SimpleSearchResult() {
  }

  /**
   * Keeps the given list and map as passed, without copying them.
   */
  public SimpleSearchResult(final List<T> searchResults, final int totalResults, final Map<EntityKey, List<String>> highlights) {
    this.searchResults = searchResults;
    this.totalResults = totalResults;
    this.highlights = highlights;
  }
  
  public SimpleSearchResult(final List<T> searchResults, final int totalResults) {
    this(searchResults, totalResults, null);
  }

  @JsonProperty
  public List<T> getSearchResults() {
    return this.searchResults;
  }

  @JsonProperty
  public int getTotalResults() {
    return this.totalResults;
  }

  @JsonProperty
  public Map<EntityKey, List<String>> getHighlights() {
    return highlights;
  }

  /**
   * Returns null both when no highlights map was given and when the key has no entry, so callers
   * cannot tell these two cases apart.
   */
  public List<String> getHighlights(final EntityKey key) {
    return this.highlights != null ? this.highlights.get(key) : null;
  }

  @JsonProperty
  public Map<EntityKey, NetworkProfile> getNetworks() {
    return this.networks;
  }

  public void setNetworks(final Map<EntityKey, NetworkProfile> networks) {
    this.networks = networks;
  }

}
