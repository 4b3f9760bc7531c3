/*
 * Builds the list of users offered as message recipients on a background thread: the classmates
 * fetched with the token, with one extra user placed in front when a user id was given. The
 * two-argument constructor sets the id to -1, which load treats as meaning there is no extra user.
 */
package com.calnorel.loader;

import android.content.Context;

import com.sb.data.client.user.UserDisplay;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.Classmates;
import com.calnorel.openapi.Users;

import java.util.ArrayList;
import java.util.List;

public class NewMessageLoader extends SbAsyncTaskLoader<List<UserDisplay>> {

    private String token;
    private int userId;

    public NewMessageLoader(Context context, String token) {
        super(context);
        this.token = token;
        this.userId = -1;
    }

    public NewMessageLoader(Context context, String token, int userId) {
        super(context);
        this.token = token;
        this.userId = userId;
    }

    @Override
    public List<UserDisplay> load() throws SbException {
    	List<UserDisplay> result = new ArrayList<UserDisplay>();
    	if (userId != -1) {
    		// The single user is added before the classmates, so it is always first in the
    		// returned list.
    		result.add(Users.findSingleUser(token, userId).getUser().getUser());
    		result.addAll(Classmates.findClassmates(token));
    	}
    	else {
    		result = Classmates.findClassmates(token);
    	}
        return result;
    }
}
