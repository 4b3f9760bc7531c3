package com.calnorel.openapi;

import com.sb.data.client.user.UserDisplay;
import com.calnorel.exception.SbException;
import com.calnorel.http.SbGetRequest;

import java.util.List;

/*****************************************************************************
 * Classmates
 * 
 * GET /classmates/{familyId}.{format}
 *  List classmates by family Id
 *  
 * GET /coursemates/{groupId}.{format}
 *  List classmates by group Id
 *  
 * GET /classmates.{format}
 *  List classmates for all classes
 *    
 *****************************************************************************/

public class Classmates extends SbAbstractOpenApi {

  /**
   * Description: So-named classmates by:
   *                   1) common family
   *                   2) common group
   * Return is the same, modulo family/group 
   */
  public static List<UserDisplay> findClassmatesByFamily(String token, String familyKey) 
      throws SbException {
    // The family key string fills {familyId} as is.
    final String path = "classmates/{familyId}.{format}?token={token}";
    return (new SbGetRequest()).execute(path, 
                                        List.class, 
                                        familyKey,
                                        "json", 
                                        token);
  }
  public static List<UserDisplay> findClassmatesByGroup(String token, String groupKey) 
      throws SbException {
    // Uses the coursemates path; the group key string fills {groupId}.
    final String path = "coursemates/{groupId}.{format}?token={token}";
    return (new SbGetRequest()).execute(path, 
                                        List.class, 
                                        groupKey,
                                        "json", 
                                        token);
  }
  /**
   * Description: list of classmates across all classes
   */
  public static List<UserDisplay> findClassmates(String token) throws SbException {
    // No class filter is applied, so the result covers classmates from every class.
    final String path = "classmates.{format}?token={token}";
    return (new SbGetRequest()).execute(path, 
                                        List.class, 
                                        "json", 
                                        token);
  }
}
