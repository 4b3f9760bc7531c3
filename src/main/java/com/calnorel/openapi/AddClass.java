/*
 * Sends the three ways of creating a class to the server as POST requests, each returning the
 * resulting folder. The first joins by family and group, the second starts a new group under a
 * family with a professor name, and the third starts a new family under a network and subject with
 * a class number.
 */
package com.calnorel.openapi;

import com.sb.data.client.document.storage.FolderDisplay;
import com.sb.data.client.network.NetworkKey;
import com.sb.data.client.network.structure.FamilyKey;
import com.sb.data.client.network.structure.GroupKey;
import com.sb.data.client.network.structure.SubjectKey;
import com.calnorel.exception.SbException;
import com.calnorel.http.SbPostRequest;

/**
 * user/class/add.{format}?token={token}
 */
public class AddClass extends SbAbstractOpenApi {
  
  /**
   * Add a class by family and group; a missing key is sent as -1.
   */
  public static FolderDisplay addClass(String token, String title, FamilyKey familyKey, GroupKey groupKey) throws SbException {
    String path = "user/class/add.{format}?title={title}&familyId={familyId}&groupId={groupId}&token={token}";
    // A null key becomes -1 rather than failing; for example, a null family with a group whose id
    // is 42 sends familyId=-1 and groupId=42.
    int familyId = familyKey == null ? -1 : familyKey.getId().intValue();
    int groupId = groupKey == null ? -1 : groupKey.getId();
    return (new SbPostRequest()).execute(path, FolderDisplay.class, "json", title, familyId, groupId, token); 
  }
  
  /**
   * user/class/newGroup.{format}?token={token}
   */
  public static FolderDisplay addClass(String token, String title, FamilyKey familyKey, String profName) throws SbException {
    // Differs from the first overload in its path and in sending a professor name where the group
    // id went.
    String path = "user/class/newGroup.{format}?title={title}&familyId={familyId}&profName={profName}&token={token}";
    int familyId = familyKey == null ? -1 : familyKey.getId().intValue();
    return (new SbPostRequest()).execute(path, FolderDisplay.class, "json", title, familyId, profName, token); 
  }
  
  /**
   * user/class/newFamily.{format}?token={token}
   */
  public static FolderDisplay addClass(String token, String title, NetworkKey networkKey, SubjectKey subjectKey, String classNbr, String profName) throws SbException {
    String path = "user/class/newFamily.{format}?title={title}&networkId={networkId}&subjectId={subjectId}&classNum={classNum}&profName={profName}&token={token}";
    // Both keys fall back to -1 when null, while classNbr and profName are passed as given.
    int networkId = networkKey == null ? -1 : networkKey.getId().intValue();
    int subjectId = subjectKey == null ? -1 : subjectKey.getId();
    return (new SbPostRequest()).execute(path, FolderDisplay.class, "json", title, networkId, subjectId, classNbr, 
        profName, token); 
  }
}
