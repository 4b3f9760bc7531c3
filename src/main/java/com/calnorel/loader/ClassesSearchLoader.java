/*
 * Searches classes by the query text and returns the first page of family results.
 */
package com.calnorel.loader;

import android.content.Context;

import com.sb.data.client.network.structure.FamilyDisplay;
import com.sb.data.client.search.SearchResult;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.Search;

public class ClassesSearchLoader extends SbAsyncTaskLoader<SearchResult<FamilyDisplay>> {

  /**
   * Page size; load always asks for the first 50 results at offset 0.
   */
  private static final int NUM_RESULTS_TO_GET = 50;

  private final String mToken;
  private final String mQuery;

  public ClassesSearchLoader(Context context, String token, final String query) {
    super(context, true);
    mToken = token;
    mQuery = query;
  }

  public SearchResult<FamilyDisplay> load() throws SbException {
    return Search.searchClasses(mToken, mQuery, NUM_RESULTS_TO_GET, 0);
  }
}
