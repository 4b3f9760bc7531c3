/*
 * Loads the user's backpack nodes and, when asked, checks whether any archived classes exist,
 * returning both in one BackpackLoaderResult. Each load passes the group IDs of the backpack's
 * folder nodes to UserUtils.setUserGroupIds. Both server calls fall back to the list carried by
 * SbHttpUsingCacheException and pass the exception to setException, so a cached result still comes
 * back.
 */
package com.calnorel.loader;

import android.content.Context;

import com.sb.data.client.ContentNode;
import com.sb.data.client.document.storage.FolderContentNode;
import com.calnorel.exception.SbException;
import com.calnorel.exception.SbHttpUsingCacheException;
import com.calnorel.openapi.Documents;
import com.calnorel.util.Log;
import com.calnorel.util.UserUtils;

import java.util.ArrayList;
import java.util.List;

public class BackpackLoader extends SbAsyncTaskLoader<BackpackLoader.BackpackLoaderResult> {
  private static final String TAG = BackpackLoader.class.getSimpleName();

  private final String  mToken;
  private final boolean mFetchArchive;

  public BackpackLoader(Context context, String token, boolean fetchArchive) {
    super(context, true);
    mToken = token;
    mFetchArchive = fetchArchive;
  }

  public BackpackLoaderResult load() throws SbException {
    Log.d(TAG, "loading");

    // Starts empty, so a null or folder-free backpack still passes an empty list to
    // setUserGroupIds.
    ArrayList<Integer> groupIds = new ArrayList<Integer>();

    List<ContentNode> nodes;
    try {
      nodes = Documents.getBackpack(mToken);
    } catch (SbHttpUsingCacheException e) {
      // The cached backpack is used and the error reported with it, as RecentsLoader does; the
      // base class would hand on the cached list in place of this loader's result.
      nodes = (List<ContentNode>) e.getResult();
      setException(e);
    }
    if (nodes != null) {
      for (ContentNode node : nodes) {
        if (node instanceof FolderContentNode && node.getGroupKey() != null) {
          groupIds.add(node.getGroupKey().getId());
        }
      }
    } else {
      // A null backpack becomes an empty list, so getContentNodes never returns null.
      nodes = new ArrayList<>();
    }

    UserUtils.setUserGroupIds(groupIds);

    // Stays false when the archive is not fetched, so false means either no archived classes or no
    // check at all.
    boolean archiveItems = false;
    if (mFetchArchive) {
      List<ContentNode> archivedClasses;
      try {
        archivedClasses = Documents.getArchivedClasses(mToken);
      } catch (SbHttpUsingCacheException e) {
        archivedClasses = (List<ContentNode>) e.getResult();
        setException(e);
      }
      // Only whether archived classes exist is kept; the list itself is dropped.
      if (archivedClasses != null && !archivedClasses.isEmpty()) {
        archiveItems = true;
      }
    }

    return new BackpackLoaderResult(nodes, archiveItems);
  }

  public static class BackpackLoaderResult {
    private List<ContentNode> mContentNodes;
    private boolean mArchiveItems;

    public BackpackLoaderResult(List<ContentNode> contentNodes, boolean archiveItems) {
      mContentNodes = contentNodes;
      mArchiveItems = archiveItems;
    }

    public List<ContentNode> getContentNodes() {
      return mContentNodes;
    }

    public boolean isArchiveItems() {
      return mArchiveItems;
    }

    public String toString() {
      return "BackpackLoaderResult{" +
          "mContentNodes=" + mContentNodes +
          ", mArchiveItems=" + mArchiveItems +
          '}';
    }
  }
}
