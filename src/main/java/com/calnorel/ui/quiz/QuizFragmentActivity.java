/*
 * Runs a quiz for the active scoring session. onCreate restores or zeroes the tallies and starts
 * loader 20, and the loaded quiz becomes a QuizCarousel of questions with a swipeable pager over
 * it. Answers arrive through questionAnswered, which marks the question, posts its score on a
 * background thread and moves the pager forward, with a delay if the page change is animated.
 * Leaving a page unanswered counts it as skipped in onPageSelected. Counts and position lists live
 * in fields, are saved across rotation, and go back to the caller as a StudyResultParcelable once
 * the last page is passed.
 */
package com.calnorel.ui.quiz;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.sb.data.client.quiz.Quiz;
import com.sb.data.client.quiz.question.QuizQuestion;
import com.sb.data.client.scoring.ScoringSession;
import com.calnorel.R;
import com.calnorel.SbApplication;
import com.calnorel.exception.SbException;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;
import com.calnorel.loader.QuizLoader;
import com.calnorel.loader.SbLoaderCallbacks;
import com.calnorel.loader.SbLoaderResult;
import com.calnorel.network.INetworkStateListener;
import com.calnorel.network.NetworkReceiver;
import com.calnorel.openapi.Scoring;
import com.calnorel.ui.SbToast;
import com.calnorel.ui.activity.ISbTrackingActivity;
import com.calnorel.ui.deckpage.StudyResultParcelable;
import com.calnorel.ui.widget.quizzing.QuizQuestionFragment;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Main activity for CalnoRel quizzing. It holds a ViewPager that lets the user swipe between
 * the questions that make up the quiz. Each answered question is scored right away while online.
 */
public class QuizFragmentActivity extends AppCompatActivity
        implements ISbTrackingActivity, INetworkStateListener, QuizQuestionFragment.UpdateProgressListener,
        SbLoaderCallbacks<Quiz>, OnQuestionAnsweredHandler, ViewPager.OnPageChangeListener {

    private static final String TAG = QuizFragmentActivity.class.getSimpleName();

    /**
     * Delay advancePage waits before moving on when the answer asks for an animated page change;
     * zero is used otherwise.
     */
    private static final int PAGE_CHANGE_WAIT_LENGTH = 2000; // in ms.

    /**
     * Running tallies of right, wrong and skipped answers; they are written to the saved-state
     * bundle and read back in onCreate, so the key strings in both places must stay matched.
     */
    private int correctCount;
    private int wrongCount;
    private int numSkipped;
    /**
     * Carousel positions of questions answered correctly, incorrectly or skipped;
     * quizCarousel.indexOf produces them and quizCarousel.get turns them back into questions.
     */
    private List<Integer> correctCards;
    private List<Integer> incorrectCards;
    private List<Integer> skippedCards;
    /**
     * Set in advancePage as soon as the last page is answered, before the delayed finish runs.
     */
    private boolean finished;
    private boolean isResumedSession;

    QuizViewPager quizViewPager;
    QuizQuestionPagerAdapter quizPagerAdapter;
    /**
     * Page the pager opens at in initializePagerAndAdapter; it starts at 0 and changes only by
     * restoring CURRENT_SESSION_INDEX.
     */
    int currentItem;

    private ProgressDialog loadingCardsProgressDialog;

    private ScoringSession scoringSession;
    private String docId;

    // Boolean for if the current question has been answered.
    private boolean currentQuestionAnswered;

    // This boolean is set when the phone's orientation is changed.
    private boolean orientationChanged;

    private QuizAdapter quizAdapter;
    /**
     * Same QuizViewPager object as quizViewPager once initializePagerAndAdapter has run; the
     * paging and advancing code uses this name, so it is null until the quiz has loaded.
     */
    private QuizViewPager quizPager;

    /**
     * Question list built from the loaded quiz in onLoadFinished; the adapter and all position
     * lookups depend on it.
     */
    private QuizCarousel quizCarousel;

    private Tracker tracker = null;

    /**
     * Created on the main thread with the activity, so runnables posted by advancePage run on the
     * UI thread where the pager may be changed.
     */
    private Handler delayHandler = new Handler();


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_quiz_container);
        NetworkReceiver.addNetworkStateListener(this);

        // The session comes from the static active ScoringSession, not from the extras; the extras
        // gate it and also become the loader arguments read in onCreateLoader.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            scoringSession = ScoringSession.getActiveSession();
            isResumedSession = bundle.getBoolean("IS_RESUMED_SESSION");
        }

        // With no extras or no active session there is nothing to score, so the activity finishes
        // at once; finishAndReturn then sets no result because scoringSession is null.
        if (scoringSession == null) {
            finishAndReturn();
            return;
        }

        currentQuestionAnswered = false;
        orientationChanged = false;
        isResumedSession = false;
        finished = false;
        // Rotation path: counts, lists and position come from the saved bundle, and
        // orientationChanged stops the rebuilt pager from recording a skip for the restored page.
        if (savedInstanceState != null) {
            Log.d(TAG, "savedInstanceState is null");
            correctCount = savedInstanceState.getInt("CORRECT_COUNT");
            wrongCount = savedInstanceState.getInt("WRONG_COUNT");
            numSkipped = savedInstanceState.getInt("NUM_SKIPPED");
            correctCards = (List<Integer>) savedInstanceState.getSerializable("CORRECT_CARDS");
            incorrectCards = (List<Integer>) savedInstanceState.getSerializable("INCORRECT_CARDS");
            skippedCards = (List<Integer>) savedInstanceState.getSerializable("SKIPPED_CARDS");
            currentItem = savedInstanceState.getInt("CURRENT_SESSION_INDEX");
            currentQuestionAnswered = savedInstanceState.getBoolean("CURRENT_QUESTION_ANSWERED");
            orientationChanged = true;
            // The pager is built in onLoadFinished once the quiz is delivered again.
            if (getSupportLoaderManager().getLoader(20) == null) {
                // A new loader has no result yet, so forceLoad is needed to start the fetch.
                getSupportLoaderManager().initLoader(20, bundle, this).forceLoad();
            } else {
                // A loader that survived the rotation is reattached; initLoader hands its existing
                // result to onLoadFinished without calling onCreateLoader again, so no progress
                // dialog appears.
                getSupportLoaderManager().initLoader(20, bundle, this);
            }
        } else {
            // Fresh start: every tally and list begins empty at page 0.
            correctCount = 0;
            wrongCount = 0;
            numSkipped = 0;
            correctCards = new ArrayList<Integer>();
            incorrectCards = new ArrayList<Integer>();
            skippedCards = new ArrayList<Integer>();
            currentItem = 0;
            finished = false;
            // Only load the quiz if no loader exists yet
            Loader<SbLoaderResult<Quiz>> quizLoader = getSupportLoaderManager().getLoader(20);
            if (quizLoader == null) {
                Log.d(TAG, "Quiz loader is null, loading quiz");
                getSupportLoaderManager().initLoader(20, bundle, this).forceLoad();
            }

        }
        if (isResumedSession) {}
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Adjust needs these paired resume and pause calls to measure sessions.
        Adjust.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Adjust.onPause();
    }

    /**
     * Must run only after onLoadFinished has set quizCarousel, since the adapter is built around
     * it.
     */
    public void initializePagerAndAdapter(final int currentItem) {
        quizAdapter = new QuizAdapter(getApplicationContext(), this, quizCarousel);
        quizViewPager = (QuizViewPager) findViewById(R.id.quiz_pager);
        quizPager = quizViewPager;
        // Routes answer taps from the pages back to this activity's questionAnswered.
        quizAdapter.setOnQuestionAnsweredHandler(this, quizViewPager);
        // don't allow backward scrolling
        quizViewPager.setLeftPagingEnabled(false);
        quizViewPager.setAdapter(quizAdapter);
        // This activity gets page changes, which is where skips are counted.
        quizViewPager.setOnPageChangeListener(this);
        // Read before setCurrentItem, which can trigger onPageSelected and clear
        // currentQuestionAnswered; if the quiz was rotated after an answer, the pager then moves
        // past the restored page with no delay.
        boolean advancePage = orientationChanged && currentQuestionAnswered;
        quizViewPager.setCurrentItem(currentItem);
        SbToast swipeHint = new SbToast(getApplicationContext(), (ViewGroup) findViewById(R.id.toast_layout_root),
                getString(R.string.swipe_to_skip_quest), Toast.LENGTH_LONG, Gravity.BOTTOM);
        swipeHint.show();
        if (advancePage) {
            advancePage(false);
        }
    }

    @Override
    public void questionAnswered(QuizQuestion question, boolean correct, boolean animatePageChange) {
        Log.i(TAG, "selected a button");
        questionAnswered(question, correct, animatePageChange, true);
    }


    /**
     * Records an answer by flagging the question, starting its score post, bumping the matching
     * count and storing its carousel position; passing advancePage false records without moving
     * the pager.
     */
    public void questionAnswered(QuizQuestion question, boolean correct, boolean animatePageChange,
            boolean advancePage) {
        question.setCorrect(correct);
        question.setAnswered(true);
        question.setTouched(true);
        // Marks the current page as answered so onPageSelected does not also count it as skipped
        // when the pager moves on.
        currentQuestionAnswered = true;
        // scoreQuestion reads isCorrect, so setCorrect above must come first.
        scoreQuestion(question);
        if (correct) {
            correctCount++;
            correctCards.add(quizCarousel.indexOf(question));
        } else {
            wrongCount++;
            incorrectCards.add(quizCarousel.indexOf(question));
        }

        if (advancePage) {
            advancePage(animatePageChange);
        }
    }

    @Override
    public void updateProgress(int currentPage) {
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Lists are cast to Serializable, which holds for the ArrayList instances onCreate creates
        // or restores.
        super.onSaveInstanceState(outState);
        outState.putBoolean("QUIZ_FINISHED", finished);
        outState.putInt("CORRECT_COUNT", correctCount);
        outState.putInt("WRONG_COUNT", wrongCount);
        outState.putInt("NUM_SKIPPED", numSkipped);
        outState.putSerializable("CORRECT_CARDS", (Serializable) correctCards);
        outState.putSerializable("INCORRECT_CARDS", (Serializable) incorrectCards);
        outState.putSerializable("SKIPPED_CARDS", (Serializable) skippedCards);
        outState.putInt("CURRENT_SESSION_INDEX", currentItem);
        outState.putBoolean("CURRENT_QUESTION_ANSWERED", currentQuestionAnswered);
    }

    /**
     * Scores a question on a background thread.
     *
     * @param question The question that we're scoring
     */
    public void scoreQuestion(final QuizQuestion question) {
        // Read on the calling thread, so the posted result is the one questionAnswered just set.
        final boolean correct = question.isCorrect();
        Thread backgroundThread = new Thread(new Runnable() {

            @Override
            public void run() {
                // Score only if online.
                if (NetworkReceiver.isOnline()) {
                    try {
                        // Posts token, session id, card entity id and result; an SbException is
                        // only logged, and an answer given while offline is not queued for later.
                        Scoring.postScore(PreferenceUtils.getToken(),
                                scoringSession.getSessionID(), question.getCardDisplay()
                                        .getEntityKey().getId(), correct);
                    } catch (SbException e) {
                        Log.e(TAG, "Error posting score", e);
                    }
                }
            }
        });
        backgroundThread.start();
    }

    @Override
    public void onPageSelected(int position) {
        // when they navigate to page other than the current one, they are skipping
        Log.d(TAG, "Page selected: " + position);
        // Leaving a page that was neither answered nor restored after rotation counts a skip of
        // the position before the new one, so swiping from page 4 to page 5 unanswered records 4
        // in skippedCards.
        if (!currentQuestionAnswered && !orientationChanged) {
            if (position > quizPager.getCurrentItem() - 1) {
                skip(position - 1);
            }
        }
        // Allow pagination
        currentQuestionAnswered = false;
        // advancePage turned paging off for its delay; selecting the new page turns it back on and
        // clears the answered flag for the new question.
        quizPager.setPagingEnabled(true);
    }

    public void skip(final int pos) {
        numSkipped++;
        skippedCards.add(pos);
        // Asks the adapter to refresh its pages after the skip is recorded.
        quizAdapter.notifyDataSetChanged();
    }

    /**
     * Resume a quiz in progress.
     *
     * @param correct Positions of questions that were correctly answered
     * @param incorrect Positions of questions that were incorrectly answered
     * @param skipped Positions of questions that were skipped
     */
    public void resume(final List<Integer> correct, final List<Integer> incorrect, final List<Integer> skipped) {
        // Replays skips first, then answers, through the same skip and questionAnswered paths a
        // live quiz uses, so counts, lists and question flags are rebuilt; each replayed answer
        // also starts a score post and a page advance.
        for (Integer question : skipped) {
            skip(question);
        }

        for (Integer question : correct) {
            questionAnswered(quizCarousel.get(question), true, false);
        }

        for (Integer question : incorrect) {
            questionAnswered(quizCarousel.get(question), false, false);
        }
    }

    @Override
    public void networkStateChanged(boolean isOnline) {
        // Only a loss of connectivity shows the dialog, and only while the activity is not
        // finishing; back or an outside tap cannot close it, and the OK button with no listener
        // simply dismisses it.
        if (this != null && !isOnline && !this.isFinishing()) {

            // Throw up a dialog to tell them they lost connectivity
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.flipper_offlinemode_title);
            builder.setMessage(R.string.flipper_offlinemode_text);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.ok, null);
            final AlertDialog alert = builder.create();
            alert.show();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removed here as well as in finishAndReturn so the static NetworkReceiver stops holding
        // this activity once it is destroyed.
        NetworkReceiver.removeNetworkStateListener(this);
        // Dismissing a dialog still on screen keeps its window from leaking when the activity goes
        // away.
        if (loadingCardsProgressDialog != null && loadingCardsProgressDialog.isShowing()) {
            loadingCardsProgressDialog.dismiss();
        }
        // track the ending of the quiz
        if (this.isFinishing()) {
            trackEvent(EventCategory.FLASHCARD_VIEW, EventAction.FLASHCARD_DONE);
        }
    }


    /**
     * Advances to the next view pager item, after a delay if animatePageChange is set.
     * If we are at the last value, ends the session.
     */
    public void advancePage(boolean animatePageChange) {
        final int waitLength = animatePageChange ? PAGE_CHANGE_WAIT_LENGTH : 0;

        // Paging goes off first so the user cannot swipe during the delay. With 10 pages and
        // current item 9, 9 + 1 >= 10 sets finished at once, and after 2000 ms if animated the
        // runnable calls finishAndReturn; from item 4 it moves to item 5 instead.
        quizPager.setPagingEnabled(false);
        if (quizPager.getCurrentItem() + 1 >= quizAdapter.getCount()) {
            // we are done
            finished = true;
        }
        delayHandler.postDelayed(new Runnable() {

            public void run() {
                // The end test is made again here because the pager position is read fresh when
                // the runnable runs.
                if (quizPager.getCurrentItem() + 1 < quizAdapter.getCount()) {
                    quizPager.setCurrentItem(quizPager.getCurrentItem() + 1);
                } else {
                    finishAndReturn();
                }
                // Cleared after the setCurrentItem above, so the page change it triggers still
                // sees the restored flag, and later page changes count skips again.
                orientationChanged = false;
            }

            }, waitLength);
    }

    /**
     * Result code 3 carries a StudyResultParcelable under STUDY_RESULT, built from the wrong
     * count, correct count and session id in that order; with no session the activity finishes
     * with no result set.
     */
    public void finishAndReturn() {
        Intent resultIntent = new Intent();
        if (scoringSession != null) {
            StudyResultParcelable studyResult = new StudyResultParcelable(wrongCount, correctCount, scoringSession.getSessionID());
            resultIntent.putExtra("STUDY_RESULT", studyResult);
            setResult(3, resultIntent);
        }
        NetworkReceiver.removeNetworkStateListener(this);

        // track the ending of the quiz
        trackEvent(EventCategory.FLASHCARD_VIEW, EventAction.FLASHCARD_DONE);

        finish();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private String serialize(List<Integer> listToSerialize) {
        String string = "";
        if (listToSerialize.size() != 0) {
            string = String.valueOf(listToSerialize.get(0));
            for (Integer val : listToSerialize) {
                string += ("," + val);
            }
        }
        return string;
    }

    private List<Integer> deserialize(String stringToDeserialize) {
        List<Integer> list = new ArrayList<Integer>();
        String string = stringToDeserialize;
        if (string.length() != 0) {
            list.add(Integer.parseInt(string.substring(0, 1)));
            int nextCardIndex = string.indexOf(",");

            while (nextCardIndex != -1) {
                string = string.substring(nextCardIndex + 1);
                list.add(Integer.parseInt(string.substring(0, 1)));

                nextCardIndex = string.indexOf(",");
            }
        }
        return list;
    }

    @Override
    public void trackPageView(String pageDescString) {
        // "&cd" is the Analytics screen name, set on the shared tracker before the app-view hit is
        // sent, so it stays on that tracker for later hits as well.
        getTracker().set("&cd", pageDescString);
        getTracker().send(MapBuilder.createAppView().build());
    }

    @Override
    public void trackEvent(EventCategory eventCategory, EventAction eventAction) {
    }

    /**
     * This overload and the next fill a missing label with an empty string or a missing value with
     * 0, then call the four-argument form.
     */
    @Override
    public void trackEvent(EventCategory eventCategory, EventAction eventAction,
            long value) {
        trackEvent(eventCategory, eventAction, "", value);
    }

    @Override
    public void trackEvent(final EventCategory category, final EventAction action,
            final String label) {
        trackEvent(category, action, label, 0);
    }

    @Override
    public void trackEvent(final EventCategory category, final EventAction action,
                           final String label, final long value) {
        // Enum names are lowercased with Locale.ENGLISH so category and action strings do not
        // change with the device language; under a Turkish locale, for example, "I" would not
        // become "i". Each event goes to Google Analytics and to the application's Firebase method
        // with the same four values.
        Map<String, String> event = MapBuilder.createEvent(category.name().toLowerCase(Locale.ENGLISH),
                action.name().toLowerCase(Locale.ENGLISH),
                label,
                value)
                .build();
        // This line causes the tracking.
        getTracker().send(event);
        ((SbApplication) SbApplication.getAppContext()).sendFirebaseAnalyticsEvent(
                category, action, label, value);
    }

    /**
     * Lazy-instantiate the tracker.
     *
     * @return the shared tracker
     */
    private Tracker getTracker() {
        // The application owns the tracker; caching it here avoids a cast and lookup on each hit.
        if (tracker == null) {
            SbApplication application = (SbApplication) getApplicationContext();
            // Fetch the shared Tracker.
            tracker = application.getGaTracker();
        }
        return tracker;
    }

    @Override
    public Loader<SbLoaderResult<Quiz>> onCreateLoader(final int id, final Bundle args) {
        // Runs only when LoaderManager creates loader 20, so the progress dialog appears only for
        // a real fetch; it cannot be cancelled and is dismissed in onLoadFinished or onDestroy.
        loadingCardsProgressDialog = ProgressDialog.show(this, getString(R.string.please_wait),
                getString(R.string.starting_quiz), true, false);
        QuizLoader loader = null;

        if (id == 20) {
            // Get the session preferences
            boolean[] options = (boolean[]) args.get("SESSION_PREFERENCES");

            int numCards = (Integer) args.get("CARD_COUNT");
            loader = new QuizLoader(this, PreferenceUtils.getToken(), scoringSession.getSessionID(), numCards,
                    options[0], options[1], options[2]);
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<SbLoaderResult<Quiz>> loader, SbLoaderResult<Quiz> result) {
        // Also runs when a retained loader hands back its result after rotation, rebuilding the
        // carousel and pager from the same quiz at the restored currentItem.
        if (loadingCardsProgressDialog != null) {
            loadingCardsProgressDialog.dismiss();
        }
        if (result != null) {
            Log.i(TAG, "quiz loader finished");
            Quiz quiz = result.getData();
            quizCarousel = new QuizCarousel(quiz.getQuizQuestions());
            initializePagerAndAdapter(currentItem);
        } else {
            // A null result is only logged, leaving the activity with no pager.
            Log.e("quiz is null on open-api callback yo", "");
        }
    }

    @Override
    public void onLoaderReset(Loader<SbLoaderResult<Quiz>> loader) {
    }
}
