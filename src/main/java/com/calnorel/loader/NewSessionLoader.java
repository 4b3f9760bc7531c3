/*
 * Prepares a scoring session for a deck on a background thread and records the chosen settings as
 * user preferences. For non-review session types it uses the given session id, or asks the backend
 * for one built from the type, filter, bucket, document id and card count. It then fetches the
 * session with that id and wraps it in a SessionContainer. After that it saves the session
 * preferences, the filter, the card count and, for flashcards, the side choice. Review sessions
 * and a missing id give a null result, except with the WRONGS filter, which throws
 * NoWrongsAvailableException.
 */
package com.calnorel.loader;

import android.content.Context;
import android.util.Log;

import com.sb.data.client.quiz.Quiz;
import com.sb.data.client.scoring.ScoringSession;
import com.sb.data.client.scoring.SessionBucket;
import com.sb.data.client.scoring.SessionFilter;
import com.sb.data.client.scoring.SessionType;
import com.sb.data.client.user.detail.UserPreferenceType;
import com.calnorel.exception.NoWrongsAvailableException;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.Scoring;
import com.calnorel.openapi.UserPreferences;
import com.calnorel.ui.deckpage.ScoringSessionPreferences;
import com.calnorel.ui.deckpage.SessionContainer;

public class NewSessionLoader extends SbAsyncTaskLoader<SessionContainer> {

    private static final String TAG = NewSessionLoader.class.getSimpleName();

    private final String token;
    private final ScoringSessionPreferences scoringSessionPreferences;
    private final SessionBucket sessionBucket;
    /**
     * Not final because load fills it in; once an id has been obtained it is kept, so a later load
     * on the same loader reuses that session instead of asking the backend for a new one.
     */
    private String sessionId;
    private final int documentId;

    public NewSessionLoader(Context context, String token,
            ScoringSessionPreferences scoringSessionPreferences,
            SessionBucket sessionBucket, int documentId) {
        this(context, token, scoringSessionPreferences, sessionBucket, null, documentId);
    }

    public NewSessionLoader(Context context, String token,
            ScoringSessionPreferences scoringSessionPreferences,
            SessionBucket sessionBucket, String sessionId, int documentId) {
        super(context);
        this.token = token;
        this.scoringSessionPreferences = scoringSessionPreferences;
        this.sessionBucket = sessionBucket;
        this.sessionId = sessionId;
        this.documentId = documentId;
    }

    @Override
    public SessionContainer load() throws SbException {
    	// Stays null for review sessions and when no session id could be obtained, so in those
    	// cases the caller gets a result with null data.
    	SessionContainer result = null;
    	ScoringSession scoringSession;
    	Quiz quiz = null;
    	//Do we need a new ScoringSession?
    	if (scoringSessionPreferences.getSessionType() == SessionType.REVIEW) {
    		Log.d(TAG, "Logging: Review sheet does not need a scoring session " + scoringSessionPreferences.getSessionType());
    	}
    	else {
	        String studyType = scoringSessionPreferences.getSessionType().toString();
	        String sessionType = scoringSessionPreferences.getSessionFilter().name();
	        //First get a session id from the backend if none was given
	        if ( sessionId == null ) {
	            sessionId = Scoring.newSession(token, studyType, sessionType, sessionBucket.name(), documentId, scoringSessionPreferences.getNumCards());
	        }
	
	        // A null id after the request means the backend made no session; only the WRONGS
	        // filter turns that into an exception, and every other filter falls through to a null
	        // result.
	        if (sessionId == null) {
	            if (scoringSessionPreferences.getSessionFilter() == SessionFilter.WRONGS) {
	                throw new NoWrongsAvailableException();
	            }
	
	        } else {
	        	
	        	scoringSession = Scoring.newSession(token, sessionId);
	
	            // The quiz is never assigned in this method, so the container always carries a
	            // null quiz.
	            result = new SessionContainer(scoringSession, quiz);
	
	            /*
	             * Save preferences for future sessions.
	             */
	            Scoring.saveSessionPreferences(token, scoringSessionPreferences.getSessionType(), scoringSessionPreferences.getSessionFilter(),
	            		scoringSessionPreferences.getNumCards());
	            UserPreferences.setUserPreference(token, UserPreferenceType.FILTER_PREF, scoringSessionPreferences.getSessionFilter().name());
	            // Card counts other than 5, 10 and 20 are stored as "all"
	            int tempCnt = scoringSessionPreferences.getNumCards();
	            if (tempCnt == 5 || tempCnt == 10 || tempCnt == 20) {
	            	UserPreferences.setUserPreference(token, UserPreferenceType.NUM_CARDS, Integer.toString(tempCnt));
	            } else {
	            	UserPreferences.setUserPreference(token, UserPreferenceType.NUM_CARDS, "all");
	            }
	            //store the new sideChoice as a user preference
	            if (scoringSessionPreferences.getSessionType().equals(SessionType.FLASHCARDS)) {
	                String choice;
	                // Side choice 0 is stored as "front" and any other value as "back".
	                if (scoringSessionPreferences.getSideChoice() == 0) {
	                	choice = "front";
	                }
	                else {
	                	choice = "back";
	                }
	                UserPreferences.setUserPreference(token, UserPreferenceType.FLASHCARD_SIDE_CHOICE, choice);
	            }
	            else if (scoringSessionPreferences.getSessionType().equals(SessionType.QUIZ)) {
	            }	                    				
	        }
        }
    	return result;
    }

}
