/*
 * Searches interests by the query text and returns the results of Search.searchInterests
 * unchanged, with no paging or sorting applied here.
 */
package com.calnorel.loader;

import android.content.Context;

import com.sb.data.client.search.InterestSearchResult;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.Search;

import java.util.List;

public class InterestsSearchLoader extends SbAsyncTaskLoader<List<InterestSearchResult>> {

  private final String mToken;
  private final String mQuery;

  public InterestsSearchLoader(Context context, String token, final String query) {
    super(context, true);
    mToken = token;
    mQuery = query;
  }

  public List<InterestSearchResult> load() throws SbException {
    return Search.searchInterests(mToken, mQuery);
  }
}
