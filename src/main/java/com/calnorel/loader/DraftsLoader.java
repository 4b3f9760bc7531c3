/*
 * Loads the user's draft nodes and passes the group IDs of any folder nodes among them to
 * UserUtils.setUserGroupIds.
 */
package com.calnorel.loader;

import android.content.Context;

import com.sb.data.client.ContentNode;
import com.sb.data.client.document.storage.FolderContentNode;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.Documents;
import com.calnorel.util.Log;
import com.calnorel.util.UserUtils;

import java.util.ArrayList;
import java.util.List;

public class DraftsLoader extends SbAsyncTaskLoader<List<ContentNode>> {
  private static final String TAG = DraftsLoader.class.getSimpleName();

  private final String token;

  public DraftsLoader(Context context, String token) {
    super(context, true);
    this.token = token;
  }

  public List<ContentNode> load() throws SbException {
    Log.d(TAG, "loading");

    ArrayList<Integer> groupIds = new ArrayList<Integer>();

    List<ContentNode> nodes = Documents.getDrafts(token);
    // A null drafts list is returned as null, but setUserGroupIds still runs with an empty list.
    if (nodes != null) {
      for (ContentNode node : nodes) {
        // Only folder nodes with a group key add an ID; other nodes are returned but not counted.
        if (node instanceof FolderContentNode && node.getGroupKey() != null) {
          groupIds.add(node.getGroupKey().getId());
        }
      }
    }
    UserUtils.setUserGroupIds(groupIds);
    return nodes;
  }
}
