/*
 * Loads the contents of one folder by id; a server refusal for insufficient privileges yields an
 * empty list rather than an error.
 */
package com.calnorel.loader;

import android.content.Context;

import com.sb.data.client.ContentNode;
import com.calnorel.exception.SbException;
import com.calnorel.exception.SbOpenApiException;
import com.calnorel.exception.ServiceErrorEnum;
import com.calnorel.openapi.Documents;

import java.util.Collections;
import java.util.List;

public class MyMaterialsLoader extends SbAsyncTaskLoader<List<ContentNode>> {
  private final String token;
  private final String folderId;

  public MyMaterialsLoader(Context context, String token, String folderId) {
    super(context, true);
    this.token = token;
    this.folderId = folderId;
  }

  @Override
  public List<ContentNode> load() throws SbException {
    List<ContentNode> folder;
    try {
      folder = Documents.getFolder(token, folderId);
    } catch (SbOpenApiException e) {
      // folders the user may not open are shown as empty
      if (e.getServiceError() == ServiceErrorEnum.INSUFFICIENT_PRIVILEGES) {
        // Collections.emptyList() is immutable, so callers must not add to the list returned in
        // this case.
        folder = Collections.emptyList();
      } else {
        // Any other service error is rethrown unchanged to the caller.
        throw e;
      }
    }
    return folder;
  }
}
