/*
 * Wraps the server's scoring-session calls: creating and loading sessions, posting card scores,
 * progress graphs, session preferences and quizzes. A typical flow creates a session from a
 * bucket, loads it by id, posts a score per card with postScore, and ends it with endSession,
 * which deletes the same session path the load reads. Calls that return cards pass a non-null
 * result through AudioUtil.fixAudioTypeBasedOnUrlExtension before returning it. Optional
 * parameters are appended to the path one at a time, and their values are added to a list in the
 * same order.
 */
package com.calnorel.openapi;

import com.sb.data.client.document.card.CardUserDisplay;
import com.sb.data.client.quiz.Quiz;
import com.sb.data.client.scoring.GraphResult;
import com.sb.data.client.scoring.ScoringSession;
import com.sb.data.client.scoring.ScoringSessionResult;
import com.sb.data.client.scoring.SessionFilter;
import com.sb.data.client.scoring.SessionInfo;
import com.sb.data.client.scoring.SessionName;
import com.sb.data.client.scoring.SessionPreferences;
import com.sb.data.client.scoring.SessionType;
import com.calnorel.audio.AudioUtil;
import com.calnorel.exception.SbException;
import com.calnorel.http.SbDeleteRequest;
import com.calnorel.http.SbGetRequest;
import com.calnorel.http.SbPostRequest;

import java.util.ArrayList;
import java.util.List;

public class Scoring extends SbAbstractOpenApi {

    public static boolean postScore(String token,
                                    String sessionId,
                                    int cardId,
                                    Boolean score) throws SbException {

        // The score fills the value query parameter after the token; the call returns true only on
        // an exact "OK" reply.
        String response = new SbPostRequest().execute("session/{sessionId}/{cardId}/score" +
                ".{format}?token={token}&value={value}", String.class, sessionId, cardId, FORMAT,
                token, score);
        return ok(response);
    }

    /**
     * Asks the server what a bucket has available; the bucket is a string here and fills the first
     * path segment.
     */
    public static SessionInfo cardsAvailable(String token, String sessionBucket, int bucketId)
            throws SbException {
        String path = "session/{sessionBucket}/{bucketId}/cardsAvailable.{format}?token={token" +
                "}";
        return new SbGetRequest()
                .execute(path, SessionInfo.class, sessionBucket, bucketId, FORMAT, token);
    }

    public static List<CardUserDisplay> tempSession(String token,
                                                    String sessionType,
                                                    String sessionBucket,
                                                    int bucketId,
                                                    int numberOfCards) throws SbException {
        String path =
                "session/{sessionType}/{sessionBucket}/{bucketId}/{numberOfCards}/temp" +
                        ".{format}?token={token}";

        // The list comes back from a raw List.class request, so its element type is not checked at
        // this point.
        List<CardUserDisplay> tempSession = new SbGetRequest().execute(path, List.class,
                sessionType, sessionBucket, bucketId, numberOfCards, FORMAT, token);
        // A null response is returned as it is, without calling the audio helper.
        if (tempSession != null) {
            AudioUtil.fixAudioTypeBasedOnUrlExtension(tempSession);
        }
        return tempSession;
    }

    public static List<CardUserDisplay> hiddens(String token,
                                                String sessionBucket,
                                                int bucketId,
                                                int numberOfCards) throws SbException {
        // Uses the same endpoint shape as tempSession but fixes the session type segment to
        // HIDDENS_ONLY, so only bucket, id and count are passed.
        String path ="session/HIDDENS_ONLY/{sessionBucket}/{bucketId}/{numberOfCards}/temp.{format}?token={token}";

        List<CardUserDisplay> hiddensOnly = new SbGetRequest().execute(path, List.class,
                sessionBucket, bucketId, numberOfCards, FORMAT, token);
        if (hiddensOnly != null) {
            AudioUtil.fixAudioTypeBasedOnUrlExtension(hiddensOnly);
        }
        return hiddensOnly;
    }

    public static String newSession(String token,
                                    String studyType,
                                    String sessionType,
                                    String sessionBucket,
                                    int bucketId,
                                    int number) throws SbException {
        String path =
                "session/{studyType}/{sessionType}/{sessionBucket}/{bucketId}/{number}/new" +
                        ".{format}?token={token}";

        // Returns the server's reply as a plain String and does not parse it into a session
        // object; the sessionId overload below loads the full session.
        return new SbGetRequest()
                .execute(path, String.class, sessionType, studyType, sessionBucket, bucketId,
                        number, FORMAT, token);
    }


    /**
     * This overload GETs an existing session by id from the same path that endSession deletes; the
     * card order of a non-null result goes through the audio helper.
     */
    public static ScoringSession newSession(String token, String sessionId)
            throws SbException {
        String path = "session/{sessionId}.{format}?token={token}";
        ScoringSession scoringSession =
                new SbGetRequest().execute(path, ScoringSession.class, sessionId, FORMAT, token);
        if (scoringSession != null) {
            AudioUtil.fixAudioTypeBasedOnUrlExtension(scoringSession.getCardOrder());
        }
        return scoringSession;
    }

    /**
     * Retrieves ScoringSession object associated with sessionID from the SB server
     * @param token User token
     * @param sessionID String representing session to return
     * @return ScoringSession object for session ID
     * @throws SbException
     */
    public static ScoringSession getSession(String token, String sessionID)
                                                   throws SbException {

        String path = "/session/{session_id}.{format}?token={token}"; //get session
        // Loads the session the same way as the sessionId overload of newSession, including the
        // audio pass over its card order.
        ScoringSession session = new SbGetRequest().execute(path, ScoringSession.class, sessionID, FORMAT, token);
        if (session != null) {
            AudioUtil.fixAudioTypeBasedOnUrlExtension(session.getCardOrder());
        }
        return session;
    }

    public static void endSession(String token, String sessionId) throws SbException {
        String path = "session/{sessionId}.{format}?token={token}";
        // Ends the session with a DELETE on the session's own path; nothing is returned, and any
        // failure surfaces only as SbException.
        new SbDeleteRequest().execute(path, sessionId, FORMAT, token);
    }

    public static ScoringSessionResult getCompletedSessionDetails(String token, String sessionId)
            throws SbException {
        // Fetches the summary of a completed session from its result sub-path.
        String path = "session/{sessionId}/result.{format}?token={token}";
        return new SbGetRequest().execute(path, ScoringSessionResult.class, sessionId, FORMAT,
                token);
    }

    public static SessionName getSessionName(String token, String sessionId) throws SbException {
        String path = "session/{sessionId}/name.{format}?token={token}";
        return new SbGetRequest().execute(path, SessionName.class, sessionId, FORMAT, token);
    }

    // Progress graph

    public static GraphResult progressGraphURL(String token, String sessionId) throws SbException {
        // Each progress-graph endpoint has two forms, one by session id and one by bucket and
        // bucket id, and both return a GraphResult.
        String path = "session/{sessionId}/progressGraphURL.{format}?token={token}";
        return new SbGetRequest().execute(path, GraphResult.class, sessionId, FORMAT, token);
    }

    public static GraphResult progressGraphURL(String token, String sessionBucket, int bucketId)
            throws SbException {
        String path =
                "session/{sessionBucket}/{bucketId}/progressGraphURL.{format}?token={token}";
        return new SbGetRequest()
                .execute(path, GraphResult.class, sessionBucket, bucketId, FORMAT, token);
    }

    // Progress Spark

    public static GraphResult progressSparkURL(String token, String sessionId) throws SbException {
        // Uses the same two-form pattern as the progress graph, against the spark sub-path.
        String path = "session/{sessionId}/progressSparkURL.{format}?token={token}";
        return new SbGetRequest().execute(path, GraphResult.class, sessionId, FORMAT, token);
    }

    public static GraphResult progressSparkURL(String token, String sessionBucket, int bucketId)
            throws SbException {
        String path =
                "session/{sessionBucket}/{bucketId}/progressSparkURL.{format}?token={token}";
        return new SbGetRequest()
                .execute(path, GraphResult.class, sessionBucket, bucketId, FORMAT, token);
    }

    // Circle graph

    public static String circleGraphURL(String token, String sessionId) throws SbException {
        // Unlike the graph and spark calls, this returns the server's raw String reply.
        String path = "session/{sessionId}/circleGraphURL.{format}?token={token}";
        return new SbGetRequest().execute(path, String.class, sessionId, FORMAT, token);
    }

    public static SessionPreferences getSessionPreferences(String token) throws SbException {
        String path = "sessionPreferences.{format}?token={token}";
        return new SbGetRequest().execute(path, SessionPreferences.class, FORMAT, token);
    }

    /**
     * Preferences left unset are omitted: a null type or filter, or a numCards of zero or less,
     * adds neither a parameter nor a value. For example, a null type, filter F and 20 cards give
     * "...&sessionFilter={sessionFilter}&numCards={numCards}" with the values [json, token, F,
     * 20].
     */
    public static boolean saveSessionPreferences(String token,
                                                      SessionType sessionType,
                                                      SessionFilter sessionFilter,
                                                      int numCards) throws SbException {
        String path = "sessionPreferences.{format}?token={token}";
        List<Object> vars = new ArrayList<Object>();
        // FORMAT and token are added first because {format} and {token} come first in the path.
        vars.add(FORMAT);
        vars.add(token);
        if (sessionType != null) {
            path = path + "&sessionType={sessionType}";
            vars.add(sessionType);
        }
        if (sessionFilter != null) {
            path = path + "&sessionFilter={sessionFilter}";
            vars.add(sessionFilter);
        }
        if (numCards > 0) {
            path = path + "&numCards={numCards}";
            vars.add(numCards);
        }

        // The whole list is passed as the values, in placeholder order.
        String response = new SbPostRequest().execute(path, String.class, vars);
        return ok(response);
    }

    public static Quiz createQuiz(String token,
                                  String sessionID,
                                  int quizSize,
                                  boolean multipleChoice,
                                  boolean trueFalse,
                                  boolean fillInTheBlank)
            throws SbException {
        // count is always sent. Each question type is appended only when its flag is true, so
        // those parameters always carry true when present, and types set to false are simply left
        // out.
        String path = "session/{sessionID}/quiz/create.{format}?token={token}";
        List<Object> vars = new ArrayList<Object>();
        // Values follow the path order: session id, format, token, then count, then any flags.
        vars.add(sessionID);
        vars.add(FORMAT);
        vars.add(token);
        vars.add(quizSize);
        path = path + "&count={quizSize}";
        if (multipleChoice) {
            path = path + "&multipleChoiceQuestions={multipleChoice}";
            vars.add(multipleChoice);
        }
        if (trueFalse) {
            path = path + "&trueFalseQuestions={trueFalse}";
            vars.add(trueFalse);
        }
        if (fillInTheBlank) {
            path = path + "&fillInTheBlankQuestions={fillInTheBlank}";
            vars.add(fillInTheBlank);
        }
        Quiz quiz = new SbPostRequest().execute(path, Quiz.class, vars);
        // A null quiz is returned unchanged; otherwise the quiz goes through the audio helper, as
        // the session calls do.
        if (quiz != null) {
            AudioUtil.fixAudioTypeBasedOnUrlExtension(quiz);
        }
        return quiz;
    }

}
