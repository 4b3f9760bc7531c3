/*
 * Fetches an existing scoring session by its id and returns whatever Scoring.getSession gives
 * back.
 */
package com.calnorel.loader;

import android.content.Context;

import com.sb.data.client.scoring.ScoringSession;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.Scoring;

public class ExistingSessionLoader extends SbAsyncTaskLoader<ScoringSession> {
  private final String token;
  private final String sessionId;

  /**
   * The sessionID argument is stored as sessionId and used unchanged in load.
   */
  public ExistingSessionLoader(Context context, String token, String sessionID) {
    super(context);
    this.token = token;
    this.sessionId = sessionID;
  }

  @Override
  public ScoringSession load() throws SbException {
    return Scoring.getSession(token, sessionId);
  }

}
