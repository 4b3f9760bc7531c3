/*
 * Ends a scoring session and then polls for its completed details. Review sessions are rejected
 * with IllegalArgumentException before any server call.
 */
package com.calnorel.loader;

import android.content.Context;

import com.sb.data.client.scoring.ScoringSessionResult;
import com.sb.data.client.scoring.SessionBucket;
import com.sb.data.client.scoring.SessionFilter;
import com.sb.data.client.scoring.SessionType;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.Scoring;
import com.calnorel.util.Log;

public class EndSessionLoader extends SbAsyncTaskLoader<ScoringSessionResult> {
  private static final String TAG = EndSessionLoader.class.getSimpleName();
  private final SessionType sessionType;
  private final SessionFilter sessionFilter;
  private final SessionBucket sessionBucket;
  private final String sessionId;
  private final int id;
  private final int number;
  private final String token;

  public EndSessionLoader(
      Context context, String token,
      SessionType sessionType,
      SessionFilter sessionFilter,
      SessionBucket sessionBucket,
      String sessionId,
      int id,
      int number
  ) {
    super(context);
    this.sessionType = sessionType;
    this.sessionFilter = sessionFilter;
    this.sessionBucket = sessionBucket;
    this.sessionId = sessionId;
    this.id = id;
    this.number = number;
    this.token = token;
  }

  @Override
  public ScoringSessionResult load() throws SbException {
    if (sessionType == SessionType.REVIEW) {
      throw new IllegalArgumentException(
          "Review sheet does not need a scoring session; see ReviewSheet.finish()");
    } else {
      // Ending comes first; the polling below then waits for the server's completed result.
      Scoring.endSession(token, sessionId);
      ScoringSessionResult scoringSessionResult = null;
      // At most 30 polls with a 2000 ms pause after each miss, so about 60 seconds of waiting
      // before giving up.
      int numberOfTries = 30;
      try {
        while (numberOfTries > 0) {
          // A fetch happens only while no complete result is held; once one is complete, the
          // remaining tries count down without fetching or sleeping.
          if ((scoringSessionResult == null ||
              !scoringSessionResult.isComplete())) {
            scoringSessionResult =
                Scoring.getCompletedSessionDetails(token, sessionId);
            // A result counts as ready only once it carries a progress graph; otherwise the latest
            // result, possibly null or incomplete, is returned after the tries run out.
            if (scoringSessionResult != null && scoringSessionResult.getProgressGraph() != null) {
              break;
            }
            Thread.sleep(2000);
          }
          numberOfTries--;
        }
      }
      catch (InterruptedException e) {
        // On interruption the loop stops and whatever result was last fetched is returned.
        Log.e(TAG, "sleep failed?");
      }
      return scoringSessionResult;
    }

  }
}
