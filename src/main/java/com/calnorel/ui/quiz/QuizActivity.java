/*
 * Runs a quiz over the active ScoringSession. Questions come from one of three sources: saved
 * instance state, the shared-preferences snapshot written in onPause, or a QuizLoader, and are
 * shown as pages in a QuizViewPager with a score bar beside them. Answering a question marks it,
 * posts the score from a background thread, refreshes the views and schedules the move to the next
 * page after a delay that depends on question type and correctness. The flags
 * currentQuestionAnswered, orientationChanged and finished link these callbacks: they tell
 * onPageSelected whether a page change is a skip and tell finishAndReturn whether the whole quiz
 * was completed. finishAndReturn counts the answered questions and hands a StudyResultParcelable
 * back to the caller.
 */
package com.calnorel.ui.quiz;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.Tracker;
import com.sb.data.client.quiz.Quiz;
import com.sb.data.client.quiz.question.QuizQuestion;
import com.sb.data.client.quiz.question.ShortAnswerQuestion;
import com.sb.data.client.scoring.ScoringSession;
import com.sb.data.client.scoring.SessionType;
import com.calnorel.R;
import com.calnorel.SbApplication;
import com.calnorel.audio.SbAudioPlayer;
import com.calnorel.exception.SbException;
import com.calnorel.keyconstant.AmplitudeEvent;
import com.calnorel.keyconstant.AmplitudeProp;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;
import com.calnorel.loader.QuizLoader;
import com.calnorel.loader.SbLoaderCallbacks;
import com.calnorel.loader.SbLoaderResult;
import com.calnorel.network.INetworkStateListener;
import com.calnorel.network.NetworkReceiver;
import com.calnorel.openapi.Scoring;
import com.calnorel.quiz.QuizUtils;
import com.calnorel.ui.activity.SbAbstractActivity;
import com.calnorel.ui.deckpage.StudyResultParcelable;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.StringUtils;
import com.calnorel.util.Utils;

import io.intercom.android.sdk.Intercom;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class QuizActivity extends SbAbstractActivity implements
    SbLoaderCallbacks<Quiz>, OnQuestionAnsweredHandler, ViewPager.OnPageChangeListener,
    INetworkStateListener, QuizScoreAdapter.Callbacks {

  /**
   * Default delay in milliseconds used when a page asks to wait; advancePage replaces it for
   * multiple-choice and true/false questions.
   */
  private static final int PAGE_CHANGE_WAIT_LENGTH = 2500;
  private static final String TAG = QuizActivity.class.getSimpleName();
  /**
   * Three flags read from the launching bundle's "SESSION_PREFERENCES" in onCreateLoader; entries
   * 0 to 2 go to QuizLoader, and the array is returned to the caller in the result intent.
   */
  boolean[] questionTypes;

  private int currentItem;
  // set when the current question was answered, so the following page change is not a skip
  private boolean currentQuestionAnswered;
  /**
   * Set by advancePage when the answered page is the last one; it makes finishAndReturn send
   * completion tracking, and a restored state with it set closes the activity at once.
   */
  private boolean finished;
  /**
   * True when the session already has at least one correct or incorrect card, which selects the
   * shared-preferences restore path in onCreate.
   */
  private boolean isResumedSession;
  /**
   * Set when restoring from instance state so that the page change caused by the restore is not
   * counted as a skip; cleared in onResume and after each delayed page advance.
   */
  private boolean orientationChanged;
  private QuizCarousel quizCarousel;
  private QuizViewPager quizPager;
  private QuizAdapter quizAdapter;
  private QuizScoreAdapter quizScoreAdapter;
  private Handler delayHandler;
  // progress count
  private TextView progressTotal;
  private SbAudioPlayer mAudioPlayer;
  private View playBtnView;
  private View playBtn2View;
  /**
   * True between onResume and onPause; the offline dialog appears only while this is set.
   */
  private boolean mIsRunning;
  private Context context;

  // open-api stuff
  private ScoringSession scoringSession;
  private String token;

  /**
   * Captured once in onCreate; it decides between initLoader and restartLoader when the stored
   * carousel JSON is empty.
   */
  private boolean isOnline;

  private QuizUtils quizUtils;
  private ProgressDialog loadingCardsProgressDialog;
  /**
   * Whether the user created the deck, read from the bundle and reported with the completion
   * event.
   */
  private boolean isMine = false;
  private Tracker tracker;

  // the question count label next to the score button
  TextView questionCountLabel;

  /**
   * Chooses the question source in order: instance state (configuration change), then the
   * preferences snapshot when the session already has scored cards, then a fresh load with loader
   * id 20. The loader paths build the pager later, in onLoadFinished.
   */
  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    tracker = ((SbApplication) getApplicationContext()).getGaTracker();
    setContentView(R.layout.activity_quiz);
    isOnline = NetworkReceiver.isOnline();
    token = PreferenceUtils.getToken();
    // Registration is undone in onDestroy and in finishAndReturn.
    NetworkReceiver.addNetworkStateListener(this);
    mAudioPlayer = new SbAudioPlayer();

    quizPager = (QuizViewPager) findViewById(R.id.quizPager);
    progressTotal = (TextView) findViewById(R.id.quiz_progress_count);
    questionCountLabel = (TextView) findViewById(R.id.question_count_label);

    quizCarousel = new QuizCarousel();

    quizUtils = new QuizUtils();
    delayHandler = new Handler();
    // Kept for adapter creation and for looking up the input method service.
    context = this;

    final Bundle bundle = getIntent().getExtras();
    if (bundle != null) {
      // use the active scoring session
      isMine = bundle.getBoolean(AmplitudeProp.creator.name());
      // Without an active session there is nothing to score against, so the activity closes and
      // the rest of onCreate is skipped.
      scoringSession = ScoringSession.getActiveSession();
      if (scoringSession == null) {
        finishAndReturn();
        return;
      } else if (scoringSession.getCorrectCards() != null &&
          scoringSession.getCorrectCards().size()
              + scoringSession.getIncorrectCards().size() > 0) {
        // Example: 3 correct cards plus 1 incorrect card gives 4 > 0, so the session counts as
        // resumed.
        isResumedSession = true;
      }
    }

    /* Check if activity is resuming. */
    if (savedInstanceState != null) {
      // A null result falls back to an empty carousel so that later calls on quizCarousel do not
      // fail.
      quizCarousel = (QuizCarousel) savedInstanceState
          .getSerializable("QUIZ_CAROUSEL");
      if (quizCarousel == null) {
        quizCarousel = new QuizCarousel();
      }
      scoringSession = ScoringSession.getActiveSession();
      currentItem = savedInstanceState.getInt("CURRENT_SESSION_INDEX");
      currentQuestionAnswered = savedInstanceState
          .getBoolean("CURRENT_QUESTION_ANSWERED");
      // Marks the pager's restored page selection as a restore rather than a skip.
      orientationChanged = true;
      finished = savedInstanceState.getBoolean("QUIZ_FINISHED");
      // Built before the finished check because finishAndReturn reads quizAdapter.getCount() when
      // finished is set.
      initializePagerAndAdapter(currentItem);
      if (finished) {
        finishAndReturn();
      }
    } else if (isResumedSession) {
      final SharedPreferences sharedPreferences = getSharedPreferences(
          "sb_preferences",
          Context.MODE_PRIVATE
      );
      // Uses the pager index saved by onPause when present; otherwise resumes at the number of
      // already scored cards, so 5 correct plus 2 incorrect starts at page 7.
      if (sharedPreferences.contains("CURRENT_SESSION_INDEX")) {
        currentItem = sharedPreferences.getInt("CURRENT_SESSION_INDEX",
            0);
      } else {
        currentItem = scoringSession.getCorrectCards().size()
            + scoringSession.getIncorrectCards().size();
      }
      if (sharedPreferences.contains("QUIZ_CAROUSEL")) {
        // Load from shared preferences
        final String quizJSON = sharedPreferences
            .getString("QUIZ_CAROUSEL", "");
        // An empty string means no questions were stored, so the questions are fetched again
        // instead.
        if (!quizJSON.equals("")) {
          // Questions were stored in past card session
          try {
            quizCarousel = QuizCarousel.createFromJsonString(quizJSON);
            if (quizCarousel != null) {
              Log.d(TAG, "Successfully loaded carousel of " + quizCarousel.getQuestionCount() +
                  " questions (size " + quizCarousel.size() + ") from shared prefs");
            }
          } catch (IOException ex) {
            Log.e(TAG, "Failed to load quiz from shared preferences", ex);
            quizCarousel = null;
          }

          // When parsing throws or createFromJsonString returns null, the else branch loads a
          // new set of questions.
          if (quizCarousel != null) {
            Log.d("currentItem: ", Integer.toString(currentItem));
            initializePagerAndAdapter(currentItem);
          } else {
            quizCarousel = new QuizCarousel();
            // Loader id 20 is the only id onCreateLoader handles; forceLoad starts the load right
            // away.
            getSupportLoaderManager().initLoader(20, bundle, this).forceLoad();
          }
        } else {
          // When online, an existing loader with id 20 is left as it is; when offline, the loader
          // is restarted only if a session exists.
          if (isOnline) {
            // load new set of questions
            final Loader<SbLoaderResult<Quiz>> loader = getSupportLoaderManager()
                .getLoader(
                    20);
            if (loader == null) {
              Log.d(TAG, "Quiz loader is null, loading quiz");
              getSupportLoaderManager().initLoader(20,
                  bundle, this).forceLoad();
            }
          } else {
            if (scoringSession != null) {
              getSupportLoaderManager().restartLoader(20,
                  bundle, this).forceLoad();
            }
          }
        }
      } else {
        getSupportLoaderManager().initLoader(20, bundle, this).forceLoad();
      }
    } else {
      // Fresh start: all progress state is reset and the quiz begins at page 0.
      currentQuestionAnswered = false;
      orientationChanged = false;
      isResumedSession = false;
      quizCarousel = new QuizCarousel();
      currentItem = 0;

      final Loader<SbLoaderResult<Quiz>> loader = getSupportLoaderManager()
          .getLoader(
              20);
      // If a loader with this id already exists, no new load is forced.
      if (loader == null) {
        Log.d(TAG, "Quiz loader is null, loading quiz");
        getSupportLoaderManager().initLoader(20, bundle,
            this).forceLoad();
      }
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    mIsRunning = false;
    // Saving on every pause lets a later onCreate resume on the same page with the same questions.
    saveToSharedPreferences();
    // In-app messages are hidden in onResume and shown again here when the quiz leaves the
    // foreground.
    Intercom.client().setInAppMessageVisibility(Intercom.Visibility.VISIBLE);
  }

  /**
   * Writes the carousel as JSON, the pager position and the session type under the keys onCreate
   * reads back. Any failure is logged and skips the commit, so earlier stored values remain.
   */
  private void saveToSharedPreferences() {
    final SharedPreferences sharedPreferences = getSharedPreferences(
        "sb_preferences",
        Context.MODE_PRIVATE
    );

    final SharedPreferences.Editor editor = sharedPreferences.edit();
    try {
      editor.putString("QUIZ_CAROUSEL", quizCarousel.toJsonString());
      editor.putInt("CURRENT_SESSION_INDEX", quizPager.getCurrentItem());
      editor.putString("SESSION_TYPE", SessionType.QUIZ.toString());
      // commit writes synchronously, so the snapshot is stored before onPause returns.
      editor.commit();
    } catch (Throwable t) {
      Log.e(TAG, "Failed to save quiz to shared preferences", t);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    mIsRunning = true;
    orientationChanged = false;
    Intercom.client().setInAppMessageVisibility(Intercom.Visibility.GONE);
  }

  /**
   * Remembers the pressed button so its play icon can be restored when playback completes or fails
   * to start; a failed start also shows an error dialog. Once onDestroy clears the player, this
   * method does nothing.
   */
  public void playQuizAudioUrl(final View btnView, final String audioUrl) {
    playBtnView = btnView;
    if (mAudioPlayer != null) {
      final boolean success = mAudioPlayer.playAudioUrlAsync(audioUrl);
      if (success) {
        // The completion listener is attached to the active player only after a successful start.
        mAudioPlayer.getActiveMediaPlayer().setOnCompletionListener(
            new MediaPlayer.OnCompletionListener() {
              @Override
              public void onCompletion(final MediaPlayer mp) {
                if (playBtnView != null) {
                  playBtnView.setBackgroundResource(R.drawable.play_audio);
                  playBtnView = null;
                }
              }
            }
        );

      } else {
        if (playBtnView != null) {
          playBtnView.setBackgroundResource(R.drawable.play_audio);
          playBtnView = null;
        }
        handleUrlError();
      }
    }
  }

  /**
   * Stops playback and drops both button references, but does not reset their icons.
   */
  public void stopAudio() {
    if (mAudioPlayer != null) {
      mAudioPlayer.stopAndResetAudio();
      playBtnView = null;
      playBtn2View = null;
    }
  }

  private void handleUrlError() {
    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(R.string.audio_file_problem);
    builder.setMessage(R.string.audio_could_not_play);
    builder.setCancelable(false);
    builder.setPositiveButton(R.string.ok, null);
    final AlertDialog alert = builder.create();
    alert.show();
  }

  /**
   * Stops audio and restores the play icon on any button still holding one.
   */
  @Override
  protected void onStop() {
    super.onStop();
    if (mAudioPlayer != null) {
      mAudioPlayer.stopAndResetAudio();
      if (playBtnView != null) {
        playBtnView.setBackgroundResource(R.drawable.play_audio);
        playBtnView = null;
      }
      if (playBtn2View != null) {
        playBtn2View.setBackgroundResource(R.drawable.play_audio);
        playBtn2View = null;
      }
    }
  }

  @Override
  public void onBackPressed() {
    // The confirmation dialog appears only when answers would be lost; confirming still returns
    // the results through finishAndReturn.
    if (scoringSession != null && isAnyQuestionAnswered()) { // check to see if the user is going to lose progress
      final AlertDialog.Builder builder = new AlertDialog.Builder(this);
      final String message = getString(R.string.finish_quiz_get_score);
      builder.setMessage(Html.fromHtml(message))
          .setPositiveButton(getString(R.string.finish),
              new DialogInterface.OnClickListener() {

                @Override
                public void onClick(final DialogInterface dialogInterface, final int which) {
                  finishAndReturn();
                }
              }
          );
      builder.setNegativeButton(getString(R.string.cancel),
          new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialogInterface, final int which) {
              // do nothing
            }
          }
      );
      final AlertDialog dialog = builder.create();
      dialog.show();
    } else {
      // the user isn't going to lose any progress
      finishAndReturn();
    }
  }

  protected boolean isAnyQuestionAnswered() {
    return quizCarousel.isAnyQuestionAnswered();
  }

  /**
   * Initializes the top score bar with the correct icons for unanswered questions
   */
  @SuppressWarnings("deprecation")
  private void initializeScoreBar(final int currentItem) {
    // Rebuilds the score-bar adapter over the carousel's questions each time the pager is
    // initialized, and sets the total question count.
    final ListView scoreBarView = (ListView) findViewById(R.id.quiz_score_bar);
    progressTotal.setText(Integer.toString(quizCarousel.getQuestionCount()));

    if (this != null && scoreBarView != null) {
      scoreBarView.setDividerHeight(0);
      scoreBarView.setClickable(false);
      scoreBarView.setVerticalScrollBarEnabled(false);
      scoreBarView.setHorizontalScrollBarEnabled(false);
      scoreBarView.setVerticalFadingEdgeEnabled(false);
      quizScoreAdapter = new QuizScoreAdapter(this, quizCarousel.getQuestions(), this);
      if (quizScoreAdapter != null) {
        scoreBarView.setAdapter(quizScoreAdapter);
      }
      // The pages are refreshed and the question label is set only when starting after page 0; the
      // label uses the carousel index that the start page maps to.
      if (currentItem > 0) {
        reloadProgressBar();
        updateQuestionCount(quizCarousel.indexOf(currentItem));
      }

    }
  }

  /**
   * Refreshes the quiz pages
   */
  private void reloadProgressBar() {
    quizAdapter.notifyDataSetChanged();
  }

  /**
   * Entry point used by the question pages; it always advances after answering.
   */
  @Override
  public void questionAnswered(final QuizQuestion qq, final boolean correct, final boolean wait) {
    Log.i(TAG, "selected a button");
    questionAnswered(qq, correct, wait, true);
  }

  /**
   * Takes care of things that need to happen when a user either selects an answer for
   * a question or moves on to the next card.
   *
   * @param qq   the question for which an answer is set
   * @param wait flag for if the page fragment it's on needs to wait before animating to the next page
   */
  public void questionAnswered(final QuizQuestion qq, final boolean correct, final boolean wait,
      final boolean advancePage) {
    // State is marked before scoring so the background post reads the final correctness.
    // currentQuestionAnswered tells onPageSelected that the coming page change is not a skip.
    qq.setCorrect(correct);
    qq.setAnswered(true);
    // should that question be set as touched either by swipe or button selection
    qq.setTouched(true);
    currentQuestionAnswered = true;
    // posting the score to open-api
    scoreQuestion(qq);

    // After advancePage has flagged the last page, a further answer ends the quiz immediately
    // instead of scheduling another advance.
    if (finished) {
      finishAndReturn();
    } else {

      onSelectedQuestionChange();

      // resume passes false, so replaying saved answers marks the questions without moving the
      // pager.
      if (advancePage) {
        advancePage(wait, qq, correct);
      }
    }
  }

  /**
   * Refreshes the views for when a new question is selected, hiding the keyboard unless it is a short answer question
   */
  private void onSelectedQuestionChange() {

    // Errors from the lookup or from hiding the keyboard are swallowed so the adapters below are
    // still refreshed.
    try {
      // The pager position is mapped to a carousel index through indexOf.
      int selectedQuestionIndex = getCurrentQuestionIndex();

      updateQuestionCount(selectedQuestionIndex);

      QuizQuestion question = quizCarousel.get(selectedQuestionIndex);

      // Short-answer pages keep the keyboard open so typing can continue.
      if (question instanceof ShortAnswerQuestion) {
        // do nothing
      } else {
        // hide keyboard for other question types
        Log.d(TAG, "onSelectedQuestionChange: hiding keyboard");
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean ret = imm.hideSoftInputFromWindow(quizPager.getWindowToken(), 0);
        Log.d(TAG, "onSelectedQuestionChange:   returned " + ret);
      }
    } catch (Exception e) {
      // do nothing
    }

    // The pages are rebuilt here only when the carousel can no longer grow; the score bar is
    // refreshed every time.
    if (!quizCarousel.canGrow()) {
      quizAdapter.notifyDataSetChanged();
    }
    quizScoreAdapter.notifyDataSetChanged();
  }

  /**
   * The index is zero-based and the label shows it plus one, so index 0 is displayed as 1.
   */
  private void updateQuestionCount(final int questionIndex) {
    questionCountLabel.setText(getString(R.string.question_space) + " " + (questionIndex + 1));
  }


  /**
   * Correctness is read on the calling thread, then the score is posted from a new thread to keep
   * network work off the UI thread. Nothing is posted while offline, and errors are only logged.
   */
  public void scoreQuestion(final QuizQuestion question) {
    final boolean correct = question.isCorrect();
    final Thread backgroundThread = new Thread(new Runnable() {
      @Override
      public void run() {
        if (NetworkReceiver.isOnline()) {
          try {
            Scoring.postScore(
                PreferenceUtils.getToken(),
                scoringSession.getSessionID(),
                question.getCardDisplay().getEntityKey().getId(),
                correct
            );
          } catch (final SbException e) {
            Log.e(TAG, "Error posting score", e);
          }
        }
      }
    });
    backgroundThread.start();
  }

  public void advancePage(final boolean wait, final QuizQuestion question, final boolean correct) {
    // By default, wait chooses between 2500 ms and 0.
    int milli = wait ? PAGE_CHANGE_WAIT_LENGTH : 0;
    // Paging stays off during the delay so a swipe cannot race the scheduled advance;
    // onPageSelected turns it back on.
    quizPager.setPagingEnabled(false);

    // A restored quiz advances without a question (onLoadFinished), and keeps the plain delay.
    if (question != null && question.getType().toString().equals("MULTIPLE_CHOICE")) {
      if (correct) {
        milli = 2500;
      } else {
        milli = 4500;
      }
    } else if (question != null && question.getType().toString().equals("TRUE_FALSE")) {
      if (correct) {
        milli = 2500;
      } else {
        milli = 2000;
      }
    }

    // check to see if this is the last page
    if (quizPager.getCurrentItem() + 1 >= quizAdapter.getCount()) {
      // With 10 pages, answering on page 9 gives 9 + 1 >= 10, so the quiz is marked finished
      // before the delay runs.
      finished = true;
    }
    delayHandler.postDelayed(new Runnable() {

      @Override
      public void run() {
        // Checked again when the delay ends, since the pager may have moved in the meantime; on
        // the last page the quiz ends instead of advancing.
        if (quizPager.getCurrentItem() + 1 < quizAdapter.getCount()) {
          quizPager.setCurrentItem(quizPager.getCurrentItem() + 1);
        } else {
          finishAndReturn();
        }
        orientationChanged = false;
      }
    }, milli);
  }

  @Override
  public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {

  }

  /**
   * A page change with no answer and outside a restore is treated as a skip. The answered flag is
   * cleared here, so it covers only one page change.
   */
  @Override
  public void onPageSelected(final int position) {
    Log.d(TAG, "Page selected: " + position);
    if (!currentQuestionAnswered && !orientationChanged) {
      if (position > quizPager.getCurrentItem() - 1) {
        skip(position - 1);
      }
    }
    currentQuestionAnswered = false;
    // Turns paging back on after advancePage disabled it.
    quizPager.setPagingEnabled(true);
  }

  /**
   * Refreshes all pages through the adapter.
   */
  public void skip(final int pos) {
    quizAdapter.notifyDataSetChanged();
  }

  /**
   * Marks the views appropriately for resume of a session
   *
   * @param correct   the list of correct questions
   * @param incorrect the list of incorrect questions
   * @param skipped   the list of skipped questions
   */
  public void resume(final List<Integer> correct, final List<Integer> incorrect,
      final List<Integer> skipped) {
    // Skips are applied first, then correct and incorrect answers are replayed without advancing;
    // each replay also posts a score through scoreQuestion.
    for (final Integer question : skipped) {
      skip(question);
    }
    for (final Integer question : correct) {
      questionAnswered(quizCarousel.get(question.intValue()), true, false, false);
    }
    for (final Integer question : incorrect) {
      questionAnswered(quizCarousel.get(question.intValue()), false, false, false);
    }
  }

  @Override
  public void onPageScrollStateChanged(int state) {
    // Waiting for the idle state refreshes the views once the swipe has settled, not during the
    // scroll.
    if (state == ViewPager.SCROLL_STATE_IDLE) {
      onSelectedQuestionChange();
    }
  }

  /**
   * These keys match the ones onCreate reads when savedInstanceState is non-null. The carousel is
   * stored here by Java serialization, but as JSON in preferences.
   */
  @Override
  public void onSaveInstanceState(final Bundle outState) {
    super.onSaveInstanceState(outState);

    outState.putBoolean("QUIZ_FINISHED", finished);
    outState.putInt("CURRENT_SESSION_INDEX", quizPager.getCurrentItem());
    outState.putBoolean("CURRENT_QUESTION_ANSWERED", currentQuestionAnswered);
    outState.putString("SESSION_TYPE", SessionType.QUIZ.toString());
    outState.putSerializable("QUIZ_CAROUSEL", quizCarousel);
  }

  /**
   * Shows the offline dialog only for a lost connection while the activity is running and not
   * finishing.
   */
  @Override
  public void networkStateChanged(final boolean connected) {
    if (mIsRunning && !connected && !isFinishing()) {
      final AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle(R.string.flipper_offlinemode_title);
      builder.setMessage(R.string.flipper_offlinemode_text);
      builder.setCancelable(false);
      builder.setPositiveButton(R.string.ok, null);
      final AlertDialog alert = builder.create();
      alert.show();
    }
  }

  /**
   * Quiz-end tracking fires only when the activity is really finishing, not on a configuration
   * change. Removing the listener here also covers exits that do not go through finishAndReturn.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    if (isFinishing()) {
      trackEvent(EventCategory.QUIZ_VIEW, EventAction.QUIZ_END);
    }
    NetworkReceiver.removeNetworkStateListener(this);
    if (mAudioPlayer != null) {
      // Clearing the reference turns later audio calls into no-ops.
      mAudioPlayer.dispose();
      mAudioPlayer = null;
    }
  }

  /**
   * Only answered questions are counted, so skipped ones appear in neither total: 6 correct, 2
   * wrong and 2 skipped give correctCount 6 and wrongCount 2. Without a session no result is set
   * before finish.
   */
  public void finishAndReturn() {
    if (finished) {
      // sending quiz complete if user has gone through the entire quiz
      final Map<String, Object> params = new LinkedHashMap<String, Object>();
      params.put(AmplitudeProp.creator.name(), isMine);
      // The cards property reports the adapter's page count.
      params.put(AmplitudeProp.cards.name(), quizAdapter.getCount());
      Utils.sendAmplitudeTracking(this, AmplitudeEvent.Study_Quiz, params);
    }
    final Intent resultIntent = new Intent();
    int wrongCount = 0;
    int correctCount = 0;
    if (scoringSession != null) {
      for (final QuizQuestion q : quizCarousel) {
        if (q.isAnswered()) {
          if (q.isCorrect()) {
            correctCount++;
          } else {
            wrongCount++;
          }
        }
      }
      final StudyResultParcelable studyResult = new StudyResultParcelable(wrongCount, correctCount,
          scoringSession.getSessionID());
      resultIntent.putExtra("STUDY_RESULT", studyResult);
      // The question-type flags are returned to the caller as they were received.
      resultIntent.putExtra("SESSION_PREFERENCES", questionTypes);
      setResult(3, resultIntent);
    }
    NetworkReceiver.removeNetworkStateListener(this);
    finish();
  }

  /**
   * Shows a blocking progress dialog whose dismissal triggers the one-time swipe help. Only id 20
   * produces a loader, built from the session ID, the bucket size and the three question-type
   * flags, so scoringSession must be non-null and the bundle must hold at least three flags.
   */
  @Override
  public Loader<SbLoaderResult<Quiz>> onCreateLoader(final int loaderId, final Bundle bundle) {
    loadingCardsProgressDialog = ProgressDialog.show(
        this, "", getString(R.string.starting_quiz),
        true, false);
    loadingCardsProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        checkAndShowSwipeHelp();
      }
    });

    Loader<SbLoaderResult<Quiz>> result = null;

    if (!StringUtils.isNullOrEmpty(PreferenceUtils.getToken())) {
      Log.d(TAG, "Logging: Quizzing onCreateLoader with token");
    }

    if (loaderId == 20) {

      questionTypes = (boolean[]) bundle.get("SESSION_PREFERENCES");
      final int numCards = scoringSession.getBucketSize();

      result = new QuizLoader(this,
          PreferenceUtils.getToken(),
          scoringSession.getSessionID(),
          numCards,
          questionTypes[0],
          questionTypes[1],
          questionTypes[2]
      );
    }
    return result;
  }

  /**
   * Dismissing the dialog reaches the swipe help through its listener; when there is no dialog,
   * the help check is called directly.
   */
  @Override
  public void onLoadFinished(final Loader<SbLoaderResult<Quiz>> quizLoader,
      final SbLoaderResult<Quiz> result) {

    if (loadingCardsProgressDialog != null) {
      loadingCardsProgressDialog.dismiss();
    } else {
      checkAndShowSwipeHelp();
    }

    if (result != null) {
      Log.i(TAG, "quiz loader finished");
      final Quiz quiz = result.getData();
      if (quiz != null) {
        quizCarousel = new QuizCarousel(quiz.getQuizQuestions());
        // here if the orientation change happens and the user answered the question when the loading
        // takes so long
        if (orientationChanged && currentQuestionAnswered) {
          advancePage(false, null, false);
        }
        // Loaded questions always start at page 0.
        initializePagerAndAdapter(0);
      } else {
        // A null quiz leaves an empty carousel, and the dialog's only option leads back out.
        quizCarousel = new QuizCarousel();
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.error_cannot_create_quiz)
            .setPositiveButton(getString(R.string.back),
                new DialogInterface.OnClickListener() {

                  @Override
                  public void onClick(final DialogInterface dialogInterface, final int which) {
                    finishAndReturn();
                  }
                });
        final AlertDialog dialog = builder.create();
        dialog.show();
      }
    } else {
      Log.e("quiz is null on open-api callback yo", "");
    }
  }

  /**
   * The flag is written before the animation starts, so the help appears only once unless the
   * preferences are cleared.
   */
  private void checkAndShowSwipeHelp() {
    SharedPreferences sharedPreferences = getSharedPreferences("sb_preferences",
        Context.MODE_PRIVATE);
    if (!sharedPreferences.getBoolean("USER_HAS_SEEN_SWIPE_HELP", false)) {
      // show swipe help and set to true for future
      sharedPreferences.edit().putBoolean("USER_HAS_SEEN_SWIPE_HELP", true).commit();

      animateSwipeToSkipOnscreen();
    }
  }

  private void animateSwipeToSkipOnscreen() {
    final RelativeLayout swipeToSkip = (RelativeLayout) findViewById(R.id.swipe_to_skip_layout);
    final View quizLayout = findViewById(R.id.quiz_layout);
    // Example: a layout width of 1000 and an overlay width of 400 give a pause at 500 - 120 = 380;
    // y centres the overlay on the layout's upper quarter line.
    final float pauseX = (float) (quizLayout.getWidth() / 2 - swipeToSkip.getWidth() * 0.3);
    final float y = quizLayout.getHeight() / 4 - swipeToSkip.getHeight() / 2;
    // Slides in from the right edge over 1500 ms, then chains the exit animation at the same
    // height.
    Animation animation =
        new TranslateAnimation(quizLayout.getWidth(), pauseX, y, y);

    animation.setDuration(1500);
    animation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
        swipeToSkip.setVisibility(View.VISIBLE);
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        animateSwipeToSkipOffscreen(pauseX, y);
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }
    });

    swipeToSkip.startAnimation(animation);
  }

  private void animateSwipeToSkipOffscreen(float pauseX, float y) {
    final RelativeLayout swipeToSkip = (RelativeLayout) findViewById(R.id.swipe_to_skip_layout);
    Animation animation =
        new TranslateAnimation(pauseX, -swipeToSkip.getWidth(), y, y);

    animation.setDuration(750);
    animation.setStartOffset(2000);
    animation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        swipeToSkip.setVisibility(View.GONE);
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }
    });

    swipeToSkip.startAnimation(animation);
  }

  @Override
  public void onLoaderReset(final Loader<SbLoaderResult<Quiz>> quizLoader) {

  }

  /**
   * Replaces the adapter over the current quizCarousel, so it must run after the carousel is
   * assigned. It turns off left paging, attaches this activity as the page listener, moves to the
   * start page and rebuilds the score bar.
   */
  public void initializePagerAndAdapter(final int currentItem) {
    quizAdapter = new QuizAdapter(context, this, quizCarousel);
    quizAdapter.setOnQuestionAnsweredHandler(this, quizPager);
    quizPager.setLeftPagingEnabled(false);
    quizPager.setAdapter(quizAdapter);
    quizPager.setOnPageChangeListener(this);
    quizPager.setCurrentItem(currentItem);
    progressTotal.setText(Integer.toString(quizCarousel.getQuestionCount()));

    initializeScoreBar(currentItem);
  }

  @Override
  public int getCurrentQuestionIndex() {
    return quizCarousel.indexOf(quizPager.getCurrentItem());
  }
}
