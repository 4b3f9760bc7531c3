/*
 * Presents folder data as a container node of a content tree. ContentNode queries are answered
 * from the inherited FolderDisplay fields: the folder key serves as node key, the folder user as
 * owner and the creation time as created date. Child nodes and an item count are held separately
 * and set by callers, and nothing here keeps the two in step.
 */
package com.sb.data.client.document.storage;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sb.Android;
import com.sb.data.client.ContentNode;
import com.sb.data.client.EntityKey;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.document.DocumentBase;
import com.sb.data.client.network.structure.GroupKey;
import com.sb.data.client.user.UserKey;
import com.sb.data.client.webservice.WebServiceValue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@LegacyType("com.sb.data.client.document.storage.FolderContentNode")
public class FolderContentNode extends FolderDisplay implements ContentNode {
  private static final long serialVersionUID = 1L;
  /**
   * Starts as an empty list. setChildNodes swaps in the caller's list by reference, null included.
   */
  private List<ContentNode> childNodes = new ArrayList<>();
  /**
   * Item count reported in ITEMS units. Only setSize changes it; it is not derived from
   * childNodes.
   */
  private int size = 0;

  @Android
  public FolderContentNode() {
  }

  @Android
  public FolderContentNode(FolderDisplay folderDisplay) {
    // Copies the folder fields through the FolderDisplay copy constructor, while child nodes stay
    // empty and size stays 0.
    super (folderDisplay);
  }

  @Override
  @WebServiceValue("nodeType")
  public NODE_TYPE getNodeType() {
    return NODE_TYPE.CONTAINER;
  }

  @Override
  @WebServiceValue("key")
  public EntityKey getKey() {
    return super.getFolderKey();
  }

  @Override
  public GroupKey getGroupKey() {
    return getGroup();
  }

  @Override
  public Date getCreatedOn() {
    return this.getTimeCreated();
  }

  @Override
  @WebServiceValue("containerType")
  public CONTAINER_TYPE getContainerType() {
    // A folder with a group key, say group 7, reports GROUP; a folder with no group reports
    // FOLDER.
    return this.getGroup() != null ? CONTAINER_TYPE.GROUP : CONTAINER_TYPE.FOLDER;
  }

  @Override
  public DocumentBase.DOC_TYPE getItemType() {
    // Folders have no document item type or sub-type, so both this and getItemSubType return null
    // and callers must allow for it.
    return null;
  }

  @Override
  public DocumentBase.DOC_SUB_TYPE getItemSubType() {
    return null;
  }

  @Override
  @WebServiceValue("owner")
  public UserKey getOwner() {
    return this.getUser();
  }

  @Override
  @JsonProperty("size")
  @WebServiceValue("size")
  public Integer getSize() {
    // The int field is autoboxed, so this never returns null.
    return this.size;
  }

  public void setSize(int size) {
    this.size = size;
  }

  @Override
  @WebServiceValue("sizeUnits")
  public SIZE_UNIT_TYPE getSizeUnits() {
    return SIZE_UNIT_TYPE.ITEMS;
  }

  @Override
  @JsonProperty("childNodes")
  @WebServiceValue("childNodes")
  public List<ContentNode> getChildNodes() {
    return this.childNodes;
  }

  public void setChildNodes(List<ContentNode> childNodes) {
    this.childNodes = childNodes;
  }


  @Override
  public boolean isLastMMD() {
    return false;
  }

  @Android
  @Override
  public String toString() {
    return "FolderContentNode{" +
            "getKey()=" + getKey() +
            ",getGroupKey()=" + getGroupKey() +
            ",size=" + size +
            ' ' +
            super.toString() +
            '}';
  }
}
