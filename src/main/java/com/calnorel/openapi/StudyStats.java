package com.calnorel.openapi;

import com.calnorel.exception.SbException;
import com.calnorel.http.SbGetRequest;
import com.calnorel.http.SbPostRequest;

import java.util.Map;

/**
 * Handles study stats requests.
 */
public class StudyStats extends SbAbstractOpenApi {

    private static String TAG = StudyStats.class.getSimpleName();

    /**
     * Student updates status of accepted or ignored user.
     *
     * @param session_token -the user's session token
     * @param group_id      -the group id
     * @param user_id       -the id of the user that student accepts or ignores
     * @param requestor_id  -the id of the waiting user
     * @param approve_deny  -value indicating if the student has accepted or ignored waiting user
     * @return true if the service reported success
     */
    public static boolean sendInviteStatusUpdate(String session_token, String group_id,
            String user_id, String requestor_id, int approve_deny) throws SbException {

        // Arguments fill the placeholders in the order they appear in this template, not in
        // parameter order. The waiting user's id is sent as teacher_id.
        String method = "user/class/update.{format}?token={token}&group_id={group_id}"
                + "&user_id={user_id}&teacher_id={requestor_id}&approve={approve_deny}";

        // ok() turns the service response into a plain success flag.
        return ok(new SbPostRequest().execute(method, String.class, "json", session_token,
                group_id, user_id, requestor_id, approve_deny));
    }

    /**
     * get pending student requests to view studystats.
     *
     * @param session_token -the user's session token
     * @param group_id      -the group id
     * @param user_id       -the id of the teacher or moderator
     * @return map of the pending requests
     */
    public static Map<String, String> getPendingStudyStatsRequests(String session_token,
            String group_id, String user_id) throws SbException {

        String method = "user/class/{group_id}/{user_id}/status.{format}?token={token}";

        // The raw Map result is cast without checking its entry types. A null response is returned
        // as is.
        Map<String, String> pendingInvitesHm =
                (new SbGetRequest().execute(method, Map.class, group_id, user_id,
                        "json", session_token));

        if (pendingInvitesHm == null) {
            pendingInvitesHm = null;
        }
        return pendingInvitesHm;
    }

}
