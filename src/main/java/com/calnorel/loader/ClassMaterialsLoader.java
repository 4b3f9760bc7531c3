/*
 * Loads recommended documents for a class, by group when a group id is given and otherwise by
 * family.
 */
package com.calnorel.loader;

import android.content.Context;

import com.sb.data.client.document.DocumentDisplay;
import com.sb.data.client.search.SearchResult;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.Recommendations;

public class ClassMaterialsLoader extends SbAsyncTaskLoader<SearchResult<DocumentDisplay>> {
  private static final String TAG = ClassMaterialsLoader.class.getSimpleName();

  private final String token;
  private final String groupId;
  private final String familyId;

  public ClassMaterialsLoader(Context context, String token, String groupId, String familyId) {
    super(context, true);
    this.token = token;
    this.groupId = groupId;
    this.familyId = familyId;
  }

  public SearchResult<DocumentDisplay> load() throws SbException {
    //fetch the recommended documents
    int limit = 500;
    // Requests a single page: the first 500 documents from offset 0.
    int offset = 0;
    // groupId wins when both ids are set; with a null groupId the familyId is sent as is, even if
    // it is null too.
    return groupId != null ?
        Recommendations.getRecommendedDocumentsByGroup(token, groupId, limit, offset) :
        Recommendations.getRecommendedDocumentsByFamily(token, familyId, limit, offset);
  }
}
