package com.calnorel.loader;

import android.content.Context;

import com.sb.data.client.scoring.SessionName;
import com.sb.data.client.user.UserContainer;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.Scoring;
import com.calnorel.openapi.Users;
import com.calnorel.util.Log;
import com.calnorel.util.StringUtils;
import com.calnorel.util.UserUtils;

/**
 * Loads the current user for a token, and also finds the user's scoring session.
 */
public class UserContainerLoader extends SbAsyncTaskLoader<UserContainer>{
    private static final String TAG = UserContainerLoader.class.getSimpleName();
    
    private String token;
    private String sessionId;
    private SessionName sessionName;
    
    /**
     * The session fields start null and are filled only by load.
     */
    public UserContainerLoader( final Context context, 
            final String token)
    {
        super(context, true);
        
        this.token = token;
        sessionId = null;
        sessionName = null;
    }

    @Override
    public UserContainer load() throws SbException
    {
        final UserContainer userContainer = Users.getUser(token);
        
        // A null user clears the stored networks, so no networks from an earlier user remain.
        if(userContainer != null)
        {
            UserUtils.setUserNetworkDisplays( userContainer.getNetworks() );
        }
        else
        {
            UserUtils.setUserNetworks(null);
        }
        //Determine whether there is a scoring session for this user, and if there is lookup the details
        sessionId = null;
        sessionName = null;
        try
        {
            // With a null user, or any null link in this chain, the call throws. That exception,
            // or one from Scoring, is caught and only logged, so the user is still returned with
            // both session fields null.
            sessionId = userContainer.getUser()
                    .getUser().getScoringSession();
            
            if (!StringUtils.isNullOrEmpty(sessionId))
            {
                sessionName = Scoring.getSessionName(token, sessionId);
            }
        } catch (Exception e) {
            Log.d(TAG, "Failed to load scoring session");
        }
        
        return userContainer;
    }

    /**
     * Valid only after load has finished; read before then it is null.
     */
    public String getSessionId() {
        return sessionId;
    }
    
    public SessionName getSessionName() {
        return sessionName;
    }
}
