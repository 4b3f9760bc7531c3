/*
 * Robolectric tests of studying a deck with flashcards, a quiz or the review sheet, and of
 * resuming or ending an unfinished session, run against a stub server that is replaced for each
 * test. A test opens the deck page, presses a study button, confirms the study options dialog, and
 * takes the intent the main activity started for a result. Because Robolectric does not launch
 * that activity, the test builds it itself from the same intent. Answers are given through the
 * flip and thumbs buttons or the quiz views. finishRound then hands the study activity's result
 * back to the main activity and returns the stats dialog. Outcomes are checked against both the
 * shown texts and the server's records, read through the app's Scoring and Users calls, and
 * ScoringSession.getActiveSession() is the shared state tying the session started in one activity
 * to the checks.
 */
package com.calnorel.ui;

import static com.calnorel.testing.AppTestSupport.texts;
import static com.calnorel.testing.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.calnorel.R;
import com.calnorel.openapi.Scoring;
import com.calnorel.testing.AppTestSupport;
import com.calnorel.ui.deckpage.DeckPageFragment;
import com.calnorel.ui.deckpage.StudyOptionsDialogFragment;
import com.calnorel.ui.deckpage.StudyStatsDialogFragment;
import com.calnorel.ui.dialog.ErrorDialogFragment;
import com.calnorel.ui.flipper.FlipperActivity;
import com.calnorel.ui.mainactivity.SbMainActivity;
import com.calnorel.ui.quiz.QuizActivity;
import com.calnorel.ui.reviewsheet.ReviewSheetActivity;
import com.calnorel.openapi.Users;
import com.calnorel.ui.widget.quizzing.TrueFalseQuizView;
import com.calnorel.ui.widget.quizzing.multipleChoice.MultipleChoiceQuizView;
import com.calnorel.ui.widget.quizzing.shortAnswer.ShortAnswerQuizView;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.openapi.UserPreferences;
import com.sb.data.client.document.card.CardUserDisplay;
import com.sb.data.client.scoring.ScoringSession;
import com.sb.data.client.scoring.SessionFilter;
import com.sb.data.client.user.detail.UserPreferenceType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** Studying a deck with flashcards, a quiz or the review sheet, and resuming. */
@RunWith(RobolectricTestRunner.class)
public class StudyJobsTest {

    /**
     * Created before each test and stopped after it, so the sessions and scores each test reads
     * come from its own server.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Leaves a session after one right answer three times and answers the resume offer differently
     * each time: Resume carries on the same session, End it and Back both close it on the server.
     */
    @Test
    public void anInterruptedSessionIsOfferedAndResumedWhereItStoppedOrEnded() throws Exception {
        AppTestSupport.signUp("Ada", "Lovelace", "ada@example.com", "secret12");
        // Three cards, so after the one answer given while interrupted two remain to answer once
        // resumed.
        AppTestSupport.makeDeck("Bones", "femur", "thigh bone", "tibia", "shin bone", "ulna", "forearm bone");
        String token = PreferenceUtils.getToken();
        String sessionId = interruptAfterOneAnswer();

        SbMainActivity main = Robolectric.buildActivity(SbMainActivity.class).setup().get();
        AlertDialog offer = (AlertDialog) dialog(main, "ResumeStudySessionDialogFragment").getDialog();
        assertTrue(texts(offer.getWindow().getDecorView()).contains("You were in the middle of studying Bones. Resume?"));
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The resumed flipper must reuse the interrupted session's id and still count all three
        // cards.
        FlipperActivity flipper = startedFlipper(main);
        assertEquals(sessionId, ScoringSession.getActiveSession().getSessionID());
        assertEquals("3", ((TextView) flipper.findViewById(R.id.card_total_label)).getText().toString());
        answer(flipper, false);
        answer(flipper, true);
        View stats = finishRound(main, flipper);
        // One right before the break, then one wrong and one right: 2 right, 1 wrong, 0 not
        // studied.
        assertTrue(texts(stats).containsAll(Arrays.asList("2  right", "1 wrong", "0 not studied")));
        // After a finished round the server no longer holds an open session for the user.
        assertNull(Users.getUser(token).getUser().getUser().getScoringSession());
        // willNotDraw false means the pie chart is set to draw, so it is not left empty.
        assertFalse(stats.findViewById(R.id.score_piechart).willNotDraw());

        String second = interruptAfterOneAnswer();
        main = Robolectric.buildActivity(SbMainActivity.class).setup().get();
        offer = (AlertDialog) dialog(main, "ResumeStudySessionDialogFragment").getDialog();
        // The negative button is End it: the session must be closed and recorded as complete.
        offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitForNoSession(token);
        assertTrue(Scoring.getCompletedSessionDetails(token, second).isComplete());

        // Back ends the session as "End it" does, and closes the offer with it.
        String third = interruptAfterOneAnswer();
        main = Robolectric.buildActivity(SbMainActivity.class).setup().get();
        offer = (AlertDialog) dialog(main, "ResumeStudySessionDialogFragment").getDialog();
        assertTrue(offer.isShowing());
        // Back is sent as a down and up pair, as a real key press would be, before idling so the
        // dismissal takes effect.
        offer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        offer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppTestSupport.idle();
        assertFalse(offer.isShowing());
        waitForNoSession(token);
        assertTrue(Scoring.getCompletedSessionDetails(token, third).isComplete());
    }

    /**
     * Quizzes four cards with every question type on, answering the second page wrongly, then
     * checks the kinds of pages built, the stats (3 right, 1 wrong, 75 percent, from 3 of 4), and
     * the last answer the server keeps for each card.
     */
    @Test
    public void aQuizOfEachQuestionTypeIsScoredAndTheStatsShowTheResult() throws Exception {
        AppTestSupport.signUp("Ada", "Lovelace", "ada@example.com", "secret12");
        // Maps each front to its back; answerQuestion uses it to tell the right choice from a
        // wrong one.
        Map<String, String> backs = new HashMap<>();
        backs.put("femur", "thigh");
        backs.put("tibia", "shin");
        backs.put("ulna", "arm");
        backs.put("skull", "head");
        int deck = AppTestSupport.makeDeck("Bones", "femur", "thigh", "tibia", "shin", "ulna", "arm", "skull", "head");
        SbMainActivity main = Robolectric.buildActivity(SbMainActivity.class).setup().get();
        DeckPageFragment page = AppTestSupport.openOwnDeck(main, "Bones");
        waitUntil("the cards and the study buttons", () -> page.getListView().findViewById(R.id.flipperButton) != null
                && page.getListAdapter() != null && page.getListAdapter().getCount() == 4);

        page.getListView().findViewById(R.id.quizButton).performClick();
        Dialog options = dialog(main, "StudyOptionsDialogFragment").getDialog();
        // a question type switched off stays off when the mode is changed and changed back
        ToggleButton trueFalse = options.findViewById(R.id.buttonTrueFalse);
        trueFalse.performClick();
        options.findViewById(R.id.flipperButton).performClick();
        options.findViewById(R.id.quizButton).performClick();
        assertFalse(trueFalse.isChecked());
        // Switched back on so that true/false questions can be part of the quiz.
        trueFalse.performClick();
        options.findViewById(R.id.studyButton).performClick();
        QuizActivity quiz = Robolectric.buildActivity(QuizActivity.class, startedIntent(main)).setup().get();
        // The quiz arrives grouped by question type (Quiz.QuizQuestionWrapper), so its pages are
        // answered in the order the pager shows them, the second one wrongly
        List<String> kinds = new ArrayList<>();
        Map<String, Boolean> answered = new HashMap<>();
        for (int i = 0; i < 4; i++) {
            ViewPager pager = quiz.findViewById(R.id.quizPager);
            int position = i;
            // The page is needed once the pager both shows this position and has built a view for
            // it.
            AppTestSupport.waitUntilLater("question " + (i + 1), () -> pager.getCurrentItem() == position && page(pager, position) != null);
            View question = page(pager, position);
            kinds.add(question.getClass().getSimpleName());
            // The answer is keyed by the first text of the page, which is taken as the card's
            // front; answerQuestion relies on the same lookup.
            answered.put(texts(question).get(0), i != 1);
            answerQuestion(question, backs, i != 1);
            // Lets 5000 ms of time pass before the next page is awaited.
            AppTestSupport.passTime(5000);
        }
        // Sorting makes the check of the four kinds independent of the order the groups arrive in.
        Collections.sort(kinds);
        assertEquals(Arrays.asList("MultipleChoiceQuizView", "MultipleChoiceQuizView", "ShortAnswerQuizView",
                "TrueFalseQuizView"), kinds);
        View stats = finishRound(main, quiz);
        assertTrue(texts(stats).containsAll(Arrays.asList("3  right", "1 wrong", "75")));
        // The expected list is built in the order the deck was made, so the check relies on
        // ALL_IN_ORDER giving the cards in that order.
        List<CardUserDisplay> cards = Scoring.tempSession(PreferenceUtils.getToken(), "ALL_IN_ORDER", "DOCUMENT", deck, 0);
        assertEquals(Arrays.asList(answered.get("femur"), answered.get("tibia"), answered.get("ulna"), answered.get("skull")),
                lastAnswers(PreferenceUtils.getToken(), deck, cards));
    }

    /**
     * Flashcards with the back side first and a shuffled order: checks the side and filter saved,
     * a round of right, wrong, right (66 from 2 of 3, cut short), a second round with Study again
     * (33 from 1 of 3), and that Study the wrongs takes only the two cards missed in the latest
     * round.
     */
    @Test
    public void flashcardsRecordScoresShowTheStatsAndStudyAgainOrTheWrongs() throws Exception {
        AppTestSupport.signUp("Ada", "Lovelace", "ada@example.com", "secret12");
        int deck = AppTestSupport.makeDeck("Bones", "femur", "thigh bone", "tibia", "shin bone", "ulna", "forearm bone");
        SbMainActivity main = Robolectric.buildActivity(SbMainActivity.class).setup().get();
        DeckPageFragment page = AppTestSupport.openOwnDeck(main, "Bones");
        waitUntil("the cards and the study buttons", () -> page.getListView().findViewById(R.id.flipperButton) != null
                && AppTestSupport.shownTexts(page.getListView()).contains("ulna"));

        page.getListView().findViewById(R.id.flipperButton).performClick();
        View options = dialog(main, "StudyOptionsDialogFragment").getDialog().findViewById(R.id.studyButton).getRootView();
        options.findViewById(R.id.buttonDefinitionFirst).performClick();
        options.findViewById(R.id.buttonRandom).performClick();
        options.findViewById(R.id.studyButton).performClick();
        FlipperActivity flipper = startedFlipper(main);
        // SIDE_CHOICE 1 is the value the flipper gets when the definition side is chosen first, as
        // the saved "back" preference below agrees.
        assertEquals(1, flipper.getIntent().getIntExtra("SIDE_CHOICE", 0));
        String token = PreferenceUtils.getToken();
        assertEquals(SessionFilter.ALL_SHUFFLED, Scoring.getSessionPreferences(token).getSessionFilter());
        assertEquals("back", UserPreferences.getUserPreference(token, UserPreferenceType.FLASHCARD_SIDE_CHOICE));

        // The order the session deals cards in is kept so that answers can be matched to cards on
        // the server.
        List<CardUserDisplay> round = ScoringSession.getActiveSession().getCardOrder();
        assertEquals(3, round.size());
        answer(flipper, true);
        answer(flipper, false);
        answer(flipper, true);
        View stats = finishRound(main, flipper);
        assertTrue(texts(stats).containsAll(Arrays.asList("2  right", "1 wrong", "66")));
        assertEquals(Arrays.asList(true, false, true), lastAnswers(token, deck, round));

        stats.findViewById(R.id.study_again).performClick();
        flipper = startedFlipper(main);
        round = ScoringSession.getActiveSession().getCardOrder();
        assertEquals(3, round.size());
        answer(flipper, false);
        answer(flipper, false);
        answer(flipper, true);
        stats = finishRound(main, flipper);
        assertTrue(texts(stats).containsAll(Arrays.asList("1  right", "2 wrong", "33")));

        stats.findViewById(R.id.study_wrongs).performClick();
        startedFlipper(main);
        List<Integer> wrongs = new ArrayList<>();
        for (CardUserDisplay card : ScoringSession.getActiveSession().getCardOrder()) {
            wrongs.add(card.getCardKey().getId());
        }
        // Compared as sets because the order of the wrong cards is not checked.
        assertEquals(new java.util.HashSet<>(Arrays.asList(round.get(0).getCardKey().getId(),
                round.get(1).getCardKey().getId())), new java.util.HashSet<>(wrongs));
    }

    /** The first error dialog of the process has its title and message too. */
    @Test
    public void studyingTheWrongsOfADeckNeverStudiedSaysThereAreNone() throws Exception {
        // as in a new process: no error dialog has filled the texts the dialogs share
        ReflectionHelpers.setStaticField(ErrorDialogFragment.class, "sbEncounterError", null);
        // Clearing both static fields makes the dialog fill its title and message as on first use,
        // which this test then checks.
        ReflectionHelpers.setStaticField(ErrorDialogFragment.class, "noWrongCards", null);
        AppTestSupport.signUp("Ada", "Lovelace", "ada@example.com", "secret12");
        AppTestSupport.makeDeck("Bones", "femur", "thigh bone", "tibia", "shin bone");
        SbMainActivity main = Robolectric.buildActivity(SbMainActivity.class).setup().get();
        DeckPageFragment page = AppTestSupport.openOwnDeck(main, "Bones");
        waitUntil("the cards and the study buttons", () -> page.getListView().findViewById(R.id.flipperButton) != null
                && page.getListAdapter() != null && page.getListAdapter().getCount() == 2);
        page.getListView().findViewById(R.id.flipperButton).performClick();
        View options = dialog(main, "StudyOptionsDialogFragment").getDialog().findViewById(R.id.studyButton).getRootView();
        // The deck has never been studied, so asking for its wrong cards must lead to the error
        // dialog instead of a study screen.
        options.findViewById(R.id.buttonStudyWrongs).performClick();
        options.findViewById(R.id.studyButton).performClick();
        AlertDialog error = (AlertDialog) dialog(main, "ErrorDialogFragment").getDialog();
        assertEquals(main.getString(R.string.error_sb_encountered), Shadows.shadowOf(error).getTitle().toString());
        assertEquals(main.getString(R.string.no_wrong_cards_found), Shadows.shadowOf(error).getMessage().toString());
    }

    /**
     * The review sheet loads its HTML into a WebView through loadDataWithBaseURL; every front and
     * back of the three cards must appear in that data.
     */
    @Test
    public void theReviewSheetShowsAllTheDecksCards() throws Exception {
        AppTestSupport.signUp("Ada", "Lovelace", "ada@example.com", "secret12");
        AppTestSupport.makeDeck("Bones", "femur", "thigh bone", "tibia", "shin bone", "ulna", "forearm bone");
        SbMainActivity main = Robolectric.buildActivity(SbMainActivity.class).setup().get();
        DeckPageFragment page = AppTestSupport.openOwnDeck(main, "Bones");
        waitUntil("the cards and the study buttons", () -> page.getListView().findViewById(R.id.flipperButton) != null
                && page.getListAdapter() != null && page.getListAdapter().getCount() == 3);

        page.getListView().findViewById(R.id.reviewsheetButton).performClick();
        dialog(main, "StudyOptionsDialogFragment").getDialog().findViewById(R.id.studyButton).performClick();
        ReviewSheetActivity review = Robolectric.buildActivity(ReviewSheetActivity.class, startedIntent(main)).setup().get();
        ViewGroup sheet = review.findViewById(R.id.main_layout);
        String html = Shadows.shadowOf((WebView) sheet.getChildAt(0)).getLastLoadDataWithBaseURL().data;
        for (String text : Arrays.asList("femur", "thigh bone", "tibia", "shin bone", "ulna", "forearm bone")) {
            assertTrue(text, html.contains(text));
        }
    }

    /** Starts flashcards on the deck Bones, answers one card right and leaves the app. */
    private static String interruptAfterOneAnswer() throws Exception {
        ActivityController<SbMainActivity> controller = Robolectric.buildActivity(SbMainActivity.class).setup();
        SbMainActivity main = controller.get();
        DeckPageFragment page = AppTestSupport.openOwnDeck(main, "Bones");
        waitUntil("the cards and the study buttons", () -> page.getListView().findViewById(R.id.flipperButton) != null
                && page.getListAdapter() != null && page.getListAdapter().getCount() == 3);
        page.getListView().findViewById(R.id.flipperButton).performClick();
        dialog(main, "StudyOptionsDialogFragment").getDialog().findViewById(R.id.studyButton).performClick();
        ActivityController<FlipperActivity> flipper = Robolectric.buildActivity(FlipperActivity.class,
                startedIntent(main)).setup();
        // Read while the flipper's session is active, before any answer, so the id returned is the
        // one that stays open on the server.
        String sessionId = ScoringSession.getActiveSession().getSessionID();
        answer(flipper.get(), true);
        // The activities are not torn down until the server counts one correct card, so the answer
        // is stored before the break; checked exceptions are rethrown as AssertionError since the
        // lambda cannot throw them.
        waitUntil("the first answer", () -> {
            try {
                return Scoring.getSession(PreferenceUtils.getToken(), sessionId).getCorrectCards().size() == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // The flipper is closed first and then the main activity, as when leaving the app; the
        // server session stays open, so the next main activity offers to resume it.
        flipper.pause().stop().destroy();
        controller.pause().stop().destroy();
        return sessionId;
    }

    /** The quiz page the pager has built for this position. */
    private static View page(ViewPager pager, int position) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if ((int) ReflectionHelpers.getField(child.getLayoutParams(), "position") == position) {
                return child;
            }
        }
        return null;
    }

    /** Answers a multiple choice, true/false or short answer question rightly or wrongly. */
    private static void answerQuestion(View question, Map<String, String> backs, boolean right) {
        List<String> shown = texts(question);
        String back = backs.get(shown.get(0));
        if (question instanceof MultipleChoiceQuizView) {
            for (int id : new int[] {R.id.multiple_choice_answer_one, R.id.multiple_choice_answer_two,
                    R.id.multiple_choice_answer_three, R.id.multiple_choice_answer_four}) {
                Button button = question.findViewById(id);
                // Clicks the first visible choice whose match with the back equals right: the
                // correct choice when right is true, otherwise the first wrong one shown.
                if (button.isShown() && button.getText().toString().equals(back) == right) {
                    button.performClick();
                    return;
                }
            }
        } else if (question instanceof TrueFalseQuizView) {
            // The statement is true when the shown answer equals the card's back; true is pressed
            // when that agrees with right, e.g. a false statement answered wrongly presses true.
            boolean statementTrue = back.equals(((TextView) question.findViewById(R.id.true_false_answer_text)).getText().toString());
            question.findViewById(statementTrue == right ? R.id.true_button : R.id.false_button).performClick();
            return;
        } else if (question instanceof ShortAnswerQuizView) {
            // One field per letter of the back, with ids from 100; a wrong answer repeats "zz", so
            // the back "shin" is typed as "zzzz".
            String typed = right ? back : "zz";
            for (int i = 0; i < back.length(); i++) {
                ((TextView) question.findViewById(100 + i)).setText(String.valueOf(typed.charAt(i % typed.length())));
            }
            question.findViewById(R.id.fill_in_blank_submit).performClick();
            return;
        }
        throw new AssertionError("no answer to click in " + shown);
    }

    /** Waits until the server holds no study session open for the account. */
    private static void waitForNoSession(String token) {
        waitUntil("the session to end", () -> {
            try {
                return Users.getUser(token).getUser().getUser().getScoringSession() == null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /**
     * Waits until a fragment with this tag is added, then returns it cast to a DialogFragment.
     */
    private static DialogFragment dialog(SbMainActivity main, String tag) {
        waitUntil(tag, () -> main.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Builds the flipper from the intent the main activity started, since Robolectric starts no
     * activity by itself.
     */
    private static FlipperActivity startedFlipper(SbMainActivity main) {
        return Robolectric.buildActivity(FlipperActivity.class, startedIntent(main)).setup().get();
    }

    /**
     * Waits for an activity started for a result and consumes it, so each call takes the next one.
     */
    private static Intent startedIntent(SbMainActivity main) {
        ShadowActivity shadowMain = Shadows.shadowOf(main);
        waitUntil("the study screen", () -> shadowMain.peekNextStartedActivityForResult() != null);
        return shadowMain.getNextStartedActivityForResult().intent;
    }

    /** Hands the flipper's result back to the deck page and returns the study-stats view. */
    private static View finishRound(SbMainActivity main, Activity study) {
        assertTrue(study.isFinishing());
        ShadowActivity shadowMain = Shadows.shadowOf(main);
        shadowMain.receiveResult(study.getIntent(), Shadows.shadowOf(study).getResultCode(), Shadows.shadowOf(study).getResultIntent());
        String tag = StudyStatsDialogFragment.class.getSimpleName();
        waitUntil("the study stats", () -> main.getSupportFragmentManager().findFragmentByTag(tag) != null
                && ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag)).getDialog() != null);
        return ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag)).getDialog()
                .findViewById(R.id.score_right).getRootView();
    }

    /** The last answer the server keeps for each card, read back through the app's own call. */
    private static List<Boolean> lastAnswers(String token, int deck, List<CardUserDisplay> cards) throws Exception {
        List<Boolean> out = new ArrayList<>();
        for (CardUserDisplay card : cards) {
            for (CardUserDisplay now : Scoring.tempSession(token, "ALL_IN_ORDER", "DOCUMENT", deck, 0)) {
                if (now.getCardKey().equals(card.getCardKey())) {
                    out.add(now.getCrumbTrail().get(now.getCrumbTrail().size() - 1));
                }
            }
        }
        return out;
    }

    /** Flips the shown card and marks it right or wrong with the thumbs buttons. */
    private static void answer(FlipperActivity flipper, boolean right) {
        View flip = flipper.findViewById(R.id.flip_card_button);
        long now = SystemClock.uptimeMillis();
        flip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        flip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        View button = flipper.findViewById(right ? R.id.thumbs_up_button : R.id.thumbs_down_button);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        // Runs the main looper for 500 ms so work delayed after the answer is done before the next
        // card is used.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
