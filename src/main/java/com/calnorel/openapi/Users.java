package com.calnorel.openapi;

import com.sb.data.client.user.UserContainer;
import com.sb.data.client.user.billing.UserBillingInfo;
import com.calnorel.exception.SbException;
import com.calnorel.http.SbGetRequest;

/**
 * Handles all calls to the user API.
 */
public class Users extends SbAbstractOpenApi {

    /**
     * return user info of the accessing user.
     * 
     * @param session_token
     *            -a valid session token
     * @return UserContainer containing user info
     */
    public static UserContainer getUser(String session_token) throws SbException {

        // The token alone identifies the user; no id goes in the path.
        String method = "user.{format}?token={token}";

        return (new SbGetRequest().execute(method, UserContainer.class, "json", session_token));
    }

    /**
     * Finds single user.
     * 
     * @param session_token
     *            -token of accessing user
     * @param userId
     *            -the userId of the user to find.
     * @return UserContainer containing user info of a single user
     * @throws SbException
     */
    public static UserContainer findSingleUser(String session_token, int userId)
            throws SbException {

        // The int userId fills {id}, ahead of format and token.
        String method = "user/{id}.{format}?token={token}";

        return (new SbGetRequest().execute(method, UserContainer.class, userId, "json",
                session_token));
    }

    /**
     * gets user billing details for a user using a token.
     * 
     * @param session_token
     *            -token of accessing user
     * @return UserBillingInfo containing billing details for a single user
     * @throws SbException
     */
    public static UserBillingInfo findUserBillingDetail(String session_token) throws SbException {

        // The token picks the user, and the billing status response is mapped onto
        // UserBillingInfo.
        String method = "billing/status.{format}?token={token}";

        return (new SbGetRequest().execute(method, UserBillingInfo.class, "json",
                session_token));
    }

}
