/*
 * Wraps read-only GET calls about classes, folders, groups and networks. Each builds a path
 * template and hands it, with its values, to a new SbGetRequest that returns the parsed response.
 * Values are supplied in the same order as the placeholders in the path, so reordering either one
 * shifts every later value into the wrong slot. Most calls carry the user's token as the last
 * value.
 */
package com.calnorel.openapi;

import com.sb.data.client.ContentNode;
import com.sb.data.client.folder.GroupInfo;
import com.sb.data.client.network.NetworkInfo;
import com.sb.data.client.network.structure.FamilyDisplay;
import com.sb.data.client.network.structure.FamilyKey;
import com.sb.data.client.network.structure.GroupKey;
import com.sb.data.client.search.FamilySearchResult;
import com.sb.data.client.search.InterestSearchResult;
import com.calnorel.exception.SbException;
import com.calnorel.http.SbGetRequest;

import java.util.ArrayList;
import java.util.List;

/*****************************************************************************
 * Classes
 * 
 * GET /courses/{networkId}/{subjectId}.{format}
 *  Find classes in a network, optionally by subject.
 * 
 *****************************************************************************/
public class Classes extends SbAbstractOpenApi {
  private static final String TAG = Classes.class.getSimpleName();
  
  /**
   * Description: Find classes in a network for any subject.
   */
  public static List<FamilyDisplay> findClasses(String token, int institutionId) throws SbException {
    // Passing -1 as the subject fills the subjectId slot with that value, which this overload uses
    // to mean any subject.
    return findClasses(token, institutionId, -1);
  }
  /**
   * Description: Find classes in a network for a subject.
   */
  public static List<FamilyDisplay> findClasses(String token, int institutionId, int departmentId) 
      throws SbException {
    final String path = "courses/{networkId}/{subjectId}.{format}?token={token}";
                                   
    // institutionId fills networkId and departmentId fills subjectId, followed by the format and
    // the token, matching the order in the path.
    return (new SbGetRequest()).execute(path, 
                                        List.class, 
                                        institutionId, 
                                        departmentId,
                                        "json", 
                                        token);
  }
  /***
   * GET /user/folderTree.{format}
   * @return list of folders in users/Me space
   */
  public static List<ContentNode> getMyFolders(String token) throws SbException {
    final String path = "user/folderTree.{format}?token={token}";
                                   
    // Only the format and the token are needed; the folder tree returned is the one tied to the
    // token.
    return (new SbGetRequest()).execute(path,
                                        List.class,
                                        "json",
                                        token);
  }
  /***
   * GET /folders/archived.{format}
   * @return list of archived folders in user's space
   */
  public static List<ContentNode> getArchivedFolders(String token, 
                                                     int userId) throws SbException {
    final String path = "/folders/archived.{format}?token={token}";
                               
    return (new SbGetRequest()).execute(path,
                                        List.class,
                                        "json", 
                                        token);
  }
  /*****************************************************************************
   * GET /group/{groupId}.{format}
   * 
   * @param token
   * @param group
   * @return group info
   * @throws SbException
   */
  public static GroupInfo getGroupInfo(String token, 
                                       GroupKey group) throws SbException {
    // The group key's string form becomes the path segment, so the segment is whatever
    // GroupKey.toString returns. A null group fails here, before any request is made.
    final String path = "group/{groupKey}.{format}?token={token}";
    return (new SbGetRequest()).execute(path,
                                        GroupInfo.class,
                                        group.toString(),
                                        "json", 
                                        token);
  }
  /*****************************************************************************
   * GET /family/{familyId}.{format}
   * 
   * @param token
   * @param family
   * @return family info
   * @throws SbException
   */
  public static GroupInfo getGroupInfo(String token, 
                                       FamilyKey family) throws SbException {
    // Same shape as the group overload, but on the family path and with the family key's string
    // form; both overloads return GroupInfo.
    final String path = "family/{familyKey}.{format}?token={token}";
    return (new SbGetRequest()).execute(path,
                                        GroupInfo.class,
                                        family.toString(),
                                        "json", 
                                        token);
  }
  /*****************************************************************************
   * GET /networks/{networkId}/groups.{format}
   * 
   * @param token
   * @return NetworkInfo
   * @throws SbException
   */
  public static NetworkInfo listAllGroupsAndFamilies(String token,
                                                         int network) throws SbException {
    final String path = "networks/{network}/groups.{format}?token={token}";
    
    // The network id fills the path before the format, and the result is parsed as a single
    // NetworkInfo rather than a list.
    return (new SbGetRequest()).execute(path,
                                        NetworkInfo.class,
                                        network,
                                        "json", 
                                        token);
  }
  /*****************************************************************************
   * GET /networks/{networkId}/popular.{format}
   * 
   * @return ArrayList<FamilySearchResult>
   * @throws SbException.
   */
  
  public static ArrayList<FamilySearchResult> listPopularGroupsAndFamilies(String token,
                                                                           int network) throws SbException {
    // The path holds only the network and format placeholders, so exactly those two values follow.
    final String path = "networks/{network}/popular.{format}?";
                                     
    return (new SbGetRequest()).execute(path,
                                        ArrayList.class,
                                        network,
                                        "json");
  }

  /**
   * Fetches popular interests with the token as the only query value, parsed into a list.
   */
  public static List<InterestSearchResult> getInterestsPopular(String token) throws SbException {
      final String path = "interests/popular.{format}?token={token}";

      return (new SbGetRequest()).execute(path,
                                          List.class, 
                                          "json", 
                                          token);
  }
}
