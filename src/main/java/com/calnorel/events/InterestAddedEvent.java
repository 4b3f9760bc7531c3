/*
 * Immutable carrier of one FolderContentNode, with a toString that shows the node's name and key
 * instead of the node's own string form.
 */
package com.calnorel.events;

import com.sb.data.client.document.storage.FolderContentNode;

public class InterestAddedEvent {
  private final FolderContentNode mFolderContentNode;

  public InterestAddedEvent(FolderContentNode folderContentNode) {
    mFolderContentNode = folderContentNode;
  }

  public FolderContentNode getFolderContentNode() {
    return mFolderContentNode;
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("InterestAddedEvent{");
    sb.append("mFolderContentNode=");
    // A null node prints as InterestAddedEvent{mFolderContentNode=null}; otherwise the output
    // looks like InterestAddedEvent{mFolderContentNode='name' (key)}.
    if (mFolderContentNode != null) {
      sb.append('\'').append(mFolderContentNode.getName()).append("' (")
          .append(mFolderContentNode.getKey()).append(")");
    } else {
      sb.append("null");
    }
    sb.append('}');
    return sb.toString();
  }
}
