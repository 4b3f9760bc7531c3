/*
 * Fetches one user's container from the Users API, using a session token and numeric user id fixed
 * at construction.
 */
package com.calnorel.loader;

import android.content.Context;

import com.sb.data.client.user.UserContainer;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.Users;

/**
 * Loads the profile of a single user, such as a classmate.
 */
public class ClassmateLoader extends SbAsyncTaskLoader<UserContainer> {

    private final String token;
    private final int userId;

    public ClassmateLoader(Context context, String token, int userId) {
        super(context, true);
        this.token = token;
        this.userId = userId;
    }

    @Override
    public UserContainer load() throws SbException {
        // An SbException from the lookup is not caught here; it is thrown out of load().
        return Users.findSingleUser(token, userId);
    }
}
