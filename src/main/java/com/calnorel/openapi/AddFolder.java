/*
 * Creates a folder under a parent folder with one POST request, offered two ways. One reports
 * success as a boolean by passing the raw string reply through the inherited ok check. The other
 * asks the server to return the new node and parses it as a FolderContentNode. Both send the same
 * name, parent id and token.
 */
package com.calnorel.openapi;

import com.sb.data.client.document.storage.FolderContentNode;
import com.sb.data.client.document.storage.FolderKey;
import com.calnorel.exception.SbException;
import com.calnorel.http.SbPostRequest;

public class AddFolder extends SbAbstractOpenApi {
    /***************************************************************************
     * POST /folder.{format}
     * Description: Add a Folder 
     * Parameters: folderName 
     *             parentId
     *             token
     ***************************************************************************/
    public static boolean addFolder(String token,
                                    CharSequence folderName,
                                    FolderKey parent) throws SbException {
        // The arguments after the format fill the placeholders in order: name, then parent id,
        // then token. The parent must not be null, since its id is read directly.
        final String path = "folder.{format}?folderName={folderName}" +
                                             "&parentId={parentId}" +
                                             "&token={token}";

      return ok((new SbPostRequest()).execute(path,
                                              String.class,
                                              "json",
                                              folderName,
                                              parent.getId(),
                                              token));
    }
  
    /***************************************************************************
     * POST /folder.{format}
     * Description: Add a folder & return its content node
     * Parameters: folderName 
     *             parentId
     *             token
     *             returnNode=1
     ***************************************************************************/
    public static FolderContentNode addFolderForNode(String token,
                                                     CharSequence folderName,
                                                     FolderKey parent) throws SbException {
      // returnNode=1 is written into the path as a literal, so it takes no argument and the value
      // list matches addFolder's exactly.
      final String path = "folder.{format}?folderName={folderName}" +
                                           "&parentId={parentId}" +
                                           "&token={token}" +
                                           "&returnNode=1";

      // The reply is typed as a content node instead of a string, so the caller gets the created
      // folder back rather than only a success flag.
      return (new SbPostRequest()).execute(path,
                                           FolderContentNode.class,
                                           "json",
                                           folderName,
                                           parent.getId(),
                                           token);
    }
}
