package com.calnorel.openapi;

import com.calnorel.exception.SbException;
import com.calnorel.http.SbDeleteRequest;
import com.calnorel.http.SbGetRequest;

/**
 * Handles all synchronous/restful calls to the user class API.
 */
public class UserClasses extends SbAbstractOpenApi {

    /**
     * Students drop/un-join a class that they are in.
     * 
     * @param sessionToken
     *            - a valid sessionToken, so that service knows which user
     *            makes the request
     * @param classId
     *            - the class id that user wishes to drop/un-join
     * @return true if the service reported success
     * @throws SbException
     */
    public static boolean dropClass(String sessionToken, String classId) throws SbException {

        // The class id fills {groupId}. This call uses GET.
        String method = "user/class/{groupId}/drop.{format}?token={token}";

        return ok(new SbGetRequest().execute(method, String.class, classId, "json",
                sessionToken));

    }

    /**
     * Students remove(delete or archive) a class that they are in.
     * 
     * @param sessionToken
     *            - a valid sessionToken, so that service knows which user
     *            makes the request
     * @param groupId
     *            - the class id that user wishes to remove
     * @param isDeleted
     *            - a flag for whether the class should be deleted from or
     *            archived in the user's account
     * @return true if the service reported success
     * @throws SbException
     */
    public static boolean removeClass(String sessionToken, String groupId, boolean isDeleted)
            throws SbException {

        // The group id fills {folderId}, and isDeleted is sent as 1 for delete or 0 for archive.
        String method = "user/folder/{folderId}/{isDelete}/remove.{format}?token={token}";

        return ok(new SbGetRequest().execute(method, String.class, groupId, isDeleted ? 1 : 0,
                "json", sessionToken));

    }
    
    /**
     * Unarchive an associated class for the currently signed in user.
     * 
     * @param sessionToken A valid session token
     * @param groupId the group/class id
     * @throws SbException
     */
    public static void unarchiveClass(String sessionToken, String groupId) throws SbException {
        
        // Unarchiving is a DELETE on the folder's archive resource. The request result is ignored,
        // so the method reports nothing beyond a thrown SbException.
        String method = "folder/{folderId}/archive.{format}?token={token}";
        
        new SbDeleteRequest().execute(method, groupId, "json", sessionToken);
    }

}
