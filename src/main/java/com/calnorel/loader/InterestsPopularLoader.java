/*
 * Fetches the popular interests for the token, returning the list from Classes.getInterestsPopular
 * without changes; no query or paging is applied here.
 */
package com.calnorel.loader;

import android.content.Context;

import com.sb.data.client.search.InterestSearchResult;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.Classes;

import java.util.List;

public class InterestsPopularLoader extends SbAsyncTaskLoader<List<InterestSearchResult>> {
  private final String mToken;

  public InterestsPopularLoader(Context context, String token) {
    super(context, true);
    mToken = token;
  }

  public List<InterestSearchResult> load() throws SbException {
    return Classes.getInterestsPopular(mToken);
  }
}
