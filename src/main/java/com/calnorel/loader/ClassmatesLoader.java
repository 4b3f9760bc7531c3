/*
 * Lists classmates, narrowed to a group or a family depending on which ids the constructor
 * received.
 */
package com.calnorel.loader;

import android.content.Context;

import com.sb.data.client.user.UserDisplay;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.Classmates;

import java.util.List;

public class ClassmatesLoader extends SbAsyncTaskLoader<List<UserDisplay>> {
  private String token;
  private String groupId;
  private String familyId;

  /**
   * Neither id is set, so load returns all classmates for the token.
   */
  public ClassmatesLoader(Context context, String token) {
    super(context, true);
    this.token = token;
    this.groupId = null;
    this.familyId = null;
  }

  public ClassmatesLoader(Context context, String token, String groupId) {
    super(context, true);
    this.token = token;
    this.groupId = groupId;
    this.familyId = null;
  }

  public ClassmatesLoader(Context context, String token, String groupId, String familyId) {
    super(context, true);
    this.token = token;
    this.groupId = groupId;
    this.familyId = familyId;
  }

  @Override
  public List<UserDisplay> load() throws SbException {
    // Group id takes priority, then family id, then the unfiltered list; for example the
    // four-argument constructor with both ids set queries by group only.
    return groupId != null ?
        Classmates.findClassmatesByGroup(token, groupId) :
        familyId != null ?
            Classmates.findClassmatesByFamily(token, familyId) :
            Classmates.findClassmates(token);
  }
}
