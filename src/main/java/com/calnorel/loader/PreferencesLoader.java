/*
 * Loads the user's scoring-session preferences on a background thread and adds the stored
 * flashcard side choice. The session preferences come from the backend, with a fallback to the
 * cached copy when the request fails. If no preferences are available, the load fails with an
 * SbHttpException. The side choice is read separately and only overrides the default when a value
 * was stored.
 */
package com.calnorel.loader;

import android.content.Context;

import com.sb.data.client.scoring.SessionPreferences;
import com.sb.data.client.user.detail.UserPreferenceType;
import com.calnorel.exception.SbException;
import com.calnorel.exception.SbHttpException;
import com.calnorel.exception.SbHttpUsingCacheException;
import com.calnorel.openapi.Scoring;
import com.calnorel.openapi.UserPreferences;
import com.calnorel.ui.deckpage.ScoringSessionPreferences;
import com.calnorel.util.Log;

public class PreferencesLoader extends SbAsyncTaskLoader<ScoringSessionPreferences> {

    private static final int SIDE_CHOICE_DEFINITION = 1;
	private static final int SIDE_CHOICE_TERM = 0;
	private final String token;

    /**
     * Created once in the constructor and filled again on each load, so every load returns the
     * same object.
     */
    private ScoringSessionPreferences scoringSessionPreferences;

    public PreferencesLoader(Context context, String token) {
        super(context, true);
        this.token = token;
        scoringSessionPreferences = new ScoringSessionPreferences();
    }

    @Override
    public ScoringSessionPreferences load() throws SbException {

        SessionPreferences sessionPreferences;
        try {
            sessionPreferences = Scoring.getSessionPreferences(token);
        } catch (SbHttpUsingCacheException e) {
            // The cached preferences are used and the error reported with them, as RecentsLoader
            // does; the base class would hand on the cached object in place of this loader's result.
            sessionPreferences = (SessionPreferences) e.getResult();
            setException(e);
        }
        // This is also reached when the cache exception carried no result.
        if (sessionPreferences == null) {
            throw new SbHttpException(new NullPointerException());
        }

        scoringSessionPreferences.setSessionPreferences(sessionPreferences);

        retrieveSideChoice();

        retrieveQuizQuestionTypes();

        return scoringSessionPreferences;
    }

    private void retrieveSideChoice() {

        String sideChoice = null;
        try {
            sideChoice = UserPreferences.getUserPreference(token, UserPreferenceType.FLASHCARD_SIDE_CHOICE);
        } catch (SbException e) {
            // A failed side-choice read is only logged; the load goes on and the side choice keeps
            // its previous value.
            Log.e("Warn", "Couldn't retrieve UserPreference for SideChoice", e);
        }
        if( sideChoice != null){
        	// "front" maps to SIDE_CHOICE_TERM (0); any other stored string maps to
        	// SIDE_CHOICE_DEFINITION (1).
        	if(!sideChoice.equals("front")) {
        		scoringSessionPreferences.setSideChoice(SIDE_CHOICE_DEFINITION);
            }else{
            	scoringSessionPreferences.setSideChoice(SIDE_CHOICE_TERM);
            }
        }

    }

    private void retrieveQuizQuestionTypes() {
      //No-op
    }
}
