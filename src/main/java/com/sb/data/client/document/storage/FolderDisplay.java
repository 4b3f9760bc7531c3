/*
 * Folder entity as sent to clients. It holds the folder's key, owner, name, optional group and
 * parent, status, timestamps and scoring progress data, most of them exposed under matching names
 * for JSON and the web-service layer. It supplies the Entity key and acts as a UserFolderKey by
 * returning its folder key and user. The copy constructor, used by FolderContentNode, builds fresh
 * key and date objects from a source folder.
 */
package com.sb.data.client.document.storage;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sb.Android;
import com.sb.data.client.Entity;
import com.sb.data.client.EntityKey;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.network.structure.FolderStatusEnum;
import com.sb.data.client.network.structure.GroupKey;
import com.sb.data.client.share.EvernoteNotebook;
import com.sb.data.client.user.UserKey;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

import java.util.Date;

@LegacyType("com.sb.data.client.document.storage.FolderDisplay")
@WebServiceValue("folder")
public class FolderDisplay extends Entity implements WebServiceObject, UserFolderKey {
  private static final long serialVersionUID = 1L;
  private FolderKey folderKey;
  private UserKey user;
  private String name;
  private GroupKey group;
  private FolderKey parent;
  private FolderStatusEnum status;
  private Date timeCreated;
  private Date timeUpdated;
  private boolean groupCheck;
  /**
   * Package-private, and its getter has no JSON or web-service annotation, unlike most fields
   * here.
   */
  EvernoteNotebook evernote;
  /**
   * Plain int, so it reads 0 until set.
   */
  private int scoringProgress;
  private String scoringGraphUrl;
  private Date scoringProgressUpdated;
  private boolean reloadingProgress;

  public FolderDisplay() {
  }

  /**
   * The source's folder key is dereferenced without a check, so it must not be null. The other
   * keys are rebuilt from their ids only when present, so only the id is carried over. Dates are
   * cloned, so later changes to the source's Date objects do not reach the copy, while the
   * Evernote notebook is shared by reference.
   */
  @Android
  public FolderDisplay(FolderDisplay folderDisplay) {
    this.folderKey = new FolderKey(folderDisplay.getFolderKey().getId());
    if (folderDisplay.user != null) {
      this.user = new UserKey(folderDisplay.user.getId());
    }
    this.name = folderDisplay.name;
    if (folderDisplay.group != null) {
      this.group = new GroupKey(folderDisplay.group.getId());
    }
    if (folderDisplay.parent != null) {
      this.parent = new FolderKey(folderDisplay.parent.getId());
    }
    this.status = folderDisplay.status;
    if (folderDisplay.timeCreated != null) {
      this.timeCreated = (Date) folderDisplay.timeCreated.clone();
    }
    if (folderDisplay.timeUpdated != null) {
      this.timeUpdated = (Date) folderDisplay.timeUpdated.clone();
    }
    this.groupCheck = folderDisplay.groupCheck;
    this.evernote = folderDisplay.getEvernote();
    this.scoringProgress = folderDisplay.scoringProgress;
    this.scoringGraphUrl = folderDisplay.scoringGraphUrl;
    if (folderDisplay.scoringProgressUpdated != null) {
      this.scoringProgressUpdated = (Date) folderDisplay.scoringProgressUpdated.clone();
    }
    this.reloadingProgress = folderDisplay.reloadingProgress;
  }

  @JsonProperty("timeCreated")
  @WebServiceValue("timeCreated")
  public Date getTimeCreated() {
    return this.timeCreated;
  }

  public void setTimeCreated(Date timeCreated) {
    this.timeCreated = timeCreated;
  }

  @JsonProperty("timeUpdated")
  @WebServiceValue("timeUpdated")
  public Date getTimeUpdated() {
    return this.timeUpdated;
  }

  public void setTimeUpdated(Date timeUpdated) {
    this.timeUpdated = timeUpdated;
  }

  @JsonProperty("groupCheck")
  @WebServiceValue("groupCheck")
  public boolean isGroupCheck() {
    return this.groupCheck;
  }

  public void setGroupCheck(boolean groupCheck) {
    this.groupCheck = groupCheck;
  }

  @JsonProperty("status")
  @WebServiceValue("status")
  public FolderStatusEnum getStatus() {
    return this.status;
  }

  public void setStatus(FolderStatusEnum status) {
    this.status = status;
  }

  @Override
  @JsonProperty("folderKey")
  @WebServiceValue("folderKey")
  public FolderKey getFolderKey() {
    return this.folderKey;
  }

  public void setFolderKey(FolderKey folder) {
    this.folderKey = folder;
  }

  @Override
  public EntityKey getEntityKey() {
    // Returns the same object as getFolderKey, so the entity key and the folder key cannot
    // diverge.
    return this.folderKey;
  }

  @Override
  @JsonProperty("user")
  @WebServiceValue("user")
  public UserKey getUser() {
    return user;
  }

  public void setUser(UserKey user) {
    this.user = user;
  }

  @JsonProperty("name")
  @WebServiceValue("name")
  public String getName() {
    return this.name;
  }

  public void setName(String name) {
    this.name = name;
  }

  @JsonProperty("groupKey")
  @WebServiceValue("groupKey")
  public GroupKey getGroup() {
    return this.group;
  }

  public void setGroup(GroupKey group) {
    this.group = group;
  }

  @JsonProperty("parent")
  @WebServiceValue("parent")
  public FolderKey getParent() {
    return this.parent;
  }

  public void setParent(FolderKey parent) {
    this.parent = parent;
  }

  public EvernoteNotebook getEvernote() {
    return this.evernote;
  }

  public void setEvernote(EvernoteNotebook evernote) {
    this.evernote = evernote;
  }

  @JsonProperty("scoringProgressUpdated")
  @WebServiceValue("scoringProgressUpdated")
  public Date getScoringProgressUpdated() {
    return scoringProgressUpdated;
  }

  public void setScoringProgressUpdated(Date scoringProgressUpdated) {
    this.scoringProgressUpdated = scoringProgressUpdated;
  }

  @JsonProperty("scoringProgress")
  @WebServiceValue("scoringProgress")
  public int getScoringProgress() {
    return scoringProgress;
  }

  public void setScoringProgress(int scoringProgress) {
    this.scoringProgress = scoringProgress;
  }

  public String getScoringGraphUrl(int width, int height) {
    // Appends the requested size to the stored base: a base of "graph/" with width 200 and height
    // 100 yields "graph/200x100". A null base stays null for any size.
    return scoringGraphUrl != null ? (scoringGraphUrl + width + "x" + height) : scoringGraphUrl;
  }

  public void setScoringGraphUrl(String scoringGraphUrl) {
    this.scoringGraphUrl = scoringGraphUrl;
  }

  @JsonProperty("scoringGraphUrl")
  @WebServiceValue("scoringGraphUrl")
  public String getScoringGraphUrl() {
    return scoringGraphUrl;
  }

  /**
   * Not annotated for JSON or the web service; the copy constructor carries it over.
   */
  public void setReloadingProgress(boolean reloadingProgress) {
    this.reloadingProgress = reloadingProgress;
  }

  public boolean isReloadingProgress() {
    return reloadingProgress;
  }

  @Android
  @Override
  public String toString() {
    // Prints only the name, folder key and group. The trailing space separates this text from
    // anything appended after it, as FolderContentNode.toString does.
    return "FolderDisplay{" +
            "name='" + name + '\'' +
            ", folderKey=" + folderKey +
            ", group=" + group +
            "} ";
  }
}
