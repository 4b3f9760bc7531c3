/*
 * Fetches the archived classes for the given token as a list of content nodes, handing back
 * whatever Documents.getArchivedClasses returns, null included, with no caching or filtering here.
 */
package com.calnorel.loader;

import android.content.Context;

import com.sb.data.client.ContentNode;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.Documents;
import com.calnorel.util.Log;

import java.util.List;

public class ArchiveLoader extends SbAsyncTaskLoader<List<ContentNode>> {
  private static final String TAG = ArchiveLoader.class.getSimpleName();

  private final String token;

  public ArchiveLoader(Context context, String token) {
    super(context, true);
    this.token = token;
  }

  public List<ContentNode> load() throws SbException {
    Log.d(TAG, "loading");
    return Documents.getArchivedClasses(token);
  }
}
