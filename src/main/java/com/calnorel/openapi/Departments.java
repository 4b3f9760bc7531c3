/*
 * Fetches the departments of one network with a single GET request, returned as a list of subject
 * displays.
 */
package com.calnorel.openapi;

import com.sb.data.client.network.structure.SubjectDisplay;
import com.calnorel.exception.SbException;
import com.calnorel.http.SbGetRequest;

import java.util.List;

/**********************************************************************
* GET /departments/{network}.{format}
* Returns the list of departments of a network.
***********************************************************************/
public class Departments extends SbAbstractOpenApi {

  public static List<SubjectDisplay> findDepartments(String token, int institutionId) 
      throws SbException {
    final String path = "departments/{network}.{format}?token={token}";
    // institutionId fills the network segment, and then the format and the token follow in path
    // order.
    return (new SbGetRequest()).execute(path, List.class, institutionId, "json", token);
  }
}
