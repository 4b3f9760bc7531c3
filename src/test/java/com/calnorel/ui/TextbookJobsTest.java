/*
 * Drives the textbook screens end to end under Robolectric, against a StubServer that is started
 * before each test and stopped after it. The class tests sign up, join a class, build
 * SbMainActivity, and then go through the drawer, the class page, the first textbook and its
 * chapters to check questions and answer steps. They check that later steps are gated before and
 * after a premium level is saved, and that a failed load shows a toast. The picker and money-back
 * claim activities are built directly and checked through their results, the address the server
 * recorded, and their refusal dialogs. The private helpers wait for each screen and find views by
 * walking the view tree, so each one needs the screen before it to be open.
 */
package com.calnorel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calnorel.R;
import com.calnorel.testing.AppTestSupport;
import com.calnorel.ui.classes.ChapterFragment;
import com.calnorel.ui.classes.MoneyBackInterstitialActivity;
import com.calnorel.ui.classes.TextbookFragment;
import com.calnorel.ui.classes.TxtBkSolutnsInterstlActivity;
import com.calnorel.ui.mainactivity.SbMainActivity;
import com.calnorel.ui.navdrawer.NavDrawerListItem;
import com.calnorel.ui.network.ClassFragment;
import com.calnorel.ui.upgrade.UpgradeInterstitialActivity;
import com.calnorel.util.PreferenceUtils;
import com.sb.data.client.document.TextBookV2;
import com.sb.data.client.user.billing.PremiumLevel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;

import stubserver.StubServer;

/**
 * Textbook solutions from a class page, the textbook picker, and the money-back claim. The
 * textbooks are the stand-in's catalogue; the classes are joined through the app's own call.
 */
@RunWith(RobolectricTestRunner.class)
public class TextbookJobsTest {

    /**
     * A gated step's web view is pointed at this asset address instead of being given the step's
     * HTML. Comparing shown() against it tells a locked step from a visible one.
     */
    private static final String BLURRED = "file:///android_asset/blur_text_block.jpg";

    /**
     * Some tests stop this server partway through so that later requests fail.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void stopServer() {
        // This runs after every test, including the tests that have already called stop() to force
        // failures.
        server.stop();
    }

    @Test
    public void aClassTextbookShowsChaptersSectionsQuestionsAndAnswerSteps() {
        // Sign-up and the class join happen before the activity is built. openTextbook then waits
        // for the class name to appear in the drawer.
        AppTestSupport.signUp("Ada", "Lovelace", "ada@example.com", "secret12");
        AppTestSupport.joinClass(1, "Biology 101");
        SbMainActivity main = Robolectric.buildActivity(SbMainActivity.class).setup().get();
        View textbook = openTextbook(main, "Biology 101");
        assertEquals("Foundations of Biology", text(textbook, R.id.textbook_title));
        assertEquals("3rd Edition", text(textbook, R.id.textbook_edition));
        RecyclerView chapters = solutions(textbook);
        // Chapter rows come in pairs: a "Chapter n" label with two trailing spaces, followed by
        // the chapter title.
        assertEquals(Arrays.asList("Chapter 1  ", "The Cell", "Chapter 2  ", "Genetics"), AppTestSupport.texts(chapters));

        View chapter = openChapter(main, chapters, 0);
        assertEquals("Review Question", text(chapter, R.id.header_txt));
        assertEquals("Q 1/1", text(chapter, R.id.subheader_txt));
        RecyclerView steps = steps(chapter, 0);
        assertEquals(Arrays.asList("Step 1 of 2", "Step 2 of 2"), AppTestSupport.texts(steps));
        // The first step is open, so its web view holds the answer's HTML. The second step is
        // gated and holds the blurred image address.
        assertEquals("Prokaryotic cells have no nucleus; eukaryotic cells keep their DNA in a nucleus.", shown(steps, 0));
        assertEquals(BLURRED, shown(steps, 1));
        // Tapping the gated step with a real touch down and up starts the upgrade interstitial.
        // The shadow records the intent instead of launching the activity.
        tapItem(steps, 1);
        Intent upgrade = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(UpgradeInterstitialActivity.class.getName(), upgrade.getComponent().getClassName());

        // The up arrow opens the bottom sheet of sections. Its first row is a dash, and the second
        // row is section 1.
        chapter.findViewById(R.id.btmsht_uparrow).performClick();
        RecyclerView sections = chapter.findViewById(R.id.btm_sht_sections_recyc_view2);
        assertEquals(Arrays.asList("      -", "      1"), AppTestSupport.texts(sections));
        // Choosing section 1 reloads the outer question list, so the test waits until the adapter
        // holds exactly that section's two answers.
        sections.getChildAt(1).findViewById(R.id.chapt_btmsht_sections_row_txtvw).performClick();
        RecyclerView answers = chapter.findViewById(R.id.chapter_outer_recyc_view);
        AppTestSupport.waitUntil("both answers of section 1.1", () -> answers.getAdapter().getItemCount() == 2);
        assertEquals("Section 1.1 | Exercise", text(chapter, R.id.header_txt));
        // The steps are looked up again because the question pages were rebound by the reload.
        assertEquals("List the organelles found in both plant and animal cells: nucleus, mitochondria, ribosomes, "
                + "endoplasmic reticulum, Golgi apparatus.", shown(steps(chapter, 0), 0));
    }

    @Test
    public void onlyLaterStepsAreGatedUntilTheAccountIsPaid() {
        AppTestSupport.signUp("Ada", "Lovelace", "ada@example.com", "secret12");
        AppTestSupport.joinClass(1, "Biology 101");
        SbMainActivity main = Robolectric.buildActivity(SbMainActivity.class).setup().get();
        // Index 1 is the second pair of chapter rows, so the toolbar then shows "Chapter 2".
        View chapter = openChapter(main, solutions(openTextbook(main, "Biology 101")), 1);
        assertEquals("Chapter 2", String.valueOf(((Toolbar) main.findViewById(R.id.toolbar)).getTitle()));
        RecyclerView steps = steps(chapter, 0);
        assertEquals(Arrays.asList("Step 1 of 2", "Step 2 of 2"), AppTestSupport.texts(steps));
        // The first step is free: a tap starts nothing, and the second step is still blurred.
        tapItem(steps, 0);
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());
        assertEquals(BLURRED, shown(steps, 1));

        tapItem(steps, 1);
        Intent upgrade = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(UpgradeInterstitialActivity.class.getName(), upgrade.getComponent().getClassName());
        // The purchase itself is Play billing's; the test stands in for it by setting the level.
        PreferenceUtils.savePremiumLevel(PremiumLevel.GOLD);
        // This hands RESULT_OK back for the upgrade intent, so the chapter reloads with the GOLD
        // level saved just before.
        Shadows.shadowOf(main).receiveResult(upgrade, Activity.RESULT_OK, null);
        // The steps are fetched inside the condition because the reload may bind new views to the
        // question page.
        AppTestSupport.waitUntil("the second step shown", () -> !BLURRED.equals(shown(steps(chapter, 0), 1)));
        assertEquals("The phenotype ratio is 3 dominant : 1 recessive.", shown(steps(chapter, 0), 1));
        // the reload after the upgrade replaces the chapter's one question rather than adding it again
        assertEquals(1, ((RecyclerView) chapter.findViewById(R.id.chapter_outer_recyc_view)).getAdapter().getItemCount());
        // Once the account is paid, the second step no longer leads to the upgrade screen.
        tapItem(steps(chapter, 0), 1);
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aChapterWithoutItsOwnQuestionsOpensOnItsFirstSection() {
        AppTestSupport.signUp("Ada", "Lovelace", "ada@example.com", "secret12");
        AppTestSupport.joinClass(6, "Calculus I");
        SbMainActivity main = Robolectric.buildActivity(SbMainActivity.class).setup().get();
        // Chapter 0 of this class has no questions of its own. It opens on section 1.1, and its
        // sections sheet holds only the section-1 row with no dash row.
        View chapter = openChapter(main, solutions(openTextbook(main, "Calculus I")), 0);
        assertEquals("Section 1.1 | Exercise", text(chapter, R.id.header_txt));
        assertEquals(Arrays.asList("      1"), AppTestSupport.texts(chapter.findViewById(R.id.btm_sht_sections_recyc_view2)));
        assertEquals(2, AppTestSupport.texts(steps(chapter, 0)).size());
    }

    @Test
    public void answersThatFailToLoadSaySo() {
        AppTestSupport.signUp("Ada", "Lovelace", "ada@example.com", "secret12");
        AppTestSupport.joinClass(1, "Biology 101");
        SbMainActivity main = Robolectric.buildActivity(SbMainActivity.class).setup().get();
        RecyclerView chapters = solutions(openTextbook(main, "Biology 101"));
        // The server is stopped after the chapters are listed but before a chapter is tapped, so
        // the chapter's request fails and the load-error string comes up as a toast.
        server.stop();
        chapters.getChildAt(0).findViewById(R.id.searchItemRelativeLayout2).performClick();
        String error = main.getString(R.string.search_error_unable_to_load_results);
        AppTestSupport.waitUntil("the error toast", () -> error.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theTextbookPickerListsNewBooksAndReturnsTheChoice() {
        AppTestSupport.signUp("Ada", "Lovelace", "ada@example.com", "secret12");
        // The picker is built with no starting intent and waits until the new books are laid out.
        TxtBkSolutnsInterstlActivity picker = Robolectric.buildActivity(TxtBkSolutnsInterstlActivity.class).setup().get();
        RecyclerView books = picker.findViewById(R.id.suggested_class_recyc_view);
        AppTestSupport.waitUntil("the new books", () -> books.getChildCount() > 0);
        assertEquals(Arrays.asList("Calculus: Early Functions", "2nd Edition"), AppTestSupport.texts(books));
        // Tapping a book finishes the picker with RESULT_OK and returns the chosen TextBookV2 as a
        // parcelable under TEXTBOOK_CHOICE. Here that is the catalogue's book with id 2.
        books.getChildAt(0).findViewById(R.id.mainHolder).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(picker).getResultCode());
        TextBookV2 choice = Shadows.shadowOf(picker).getResultIntent().getParcelableExtra("TEXTBOOK_CHOICE");
        assertEquals(2, choice.getId());

        // A second picker instance checks the close button, which finishes with RESULT_CANCELED
        // and no choice.
        TxtBkSolutnsInterstlActivity closed = Robolectric.buildActivity(TxtBkSolutnsInterstlActivity.class).setup().get();
        closed.findViewById(R.id.interstl_close_btn).performClick();
        assertTrue(closed.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(closed).getResultCode());
    }

    @Test
    public void theMoneyBackClaimSendsTheAddressAndConfirmsIt() {
        AppTestSupport.signUp("Ada", "Lovelace", "ada@example.com", "secret12");
        MoneyBackInterstitialActivity claim = Robolectric.buildActivity(MoneyBackInterstitialActivity.class).setup().get();
        // The state is picked by its full spinner name. Both the confirmation and the address the
        // server receives carry the abbreviation "CA".
        fillClaim(claim, "12 Analytical Way", "San Francisco", "California", "94110");
        claim.findViewById(R.id.get_money_button).performClick();
        AppTestSupport.waitUntil("the confirmation", () -> claim.findViewById(R.id.confirm_lay).isShown());
        // The confirmation puts the names, the street, "city, state abbreviation" and the zip on
        // separate lines.
        assertEquals("Ada Lovelace\n12 Analytical Way\nSan Francisco, CA\n94110", text(claim.getWindow().getDecorView(),
                R.id.conf_address));
        // The server keeps the submitted address keyed by the account's email, in fields such as
        // address1, state and zip.
        Map<String, String> sent = server.moneyBackAddress("ada@example.com");
        assertEquals("12 Analytical Way", sent.get("address1"));
        assertEquals("CA", sent.get("state"));
        assertEquals("94110", sent.get("zip"));
    }

    @Test
    public void anIncompleteAddressIsRefusedAndAFailedSendSaysSo() {
        AppTestSupport.signUp("Ada", "Lovelace", "ada@example.com", "secret12");
        MoneyBackInterstitialActivity claim = Robolectric.buildActivity(MoneyBackInterstitialActivity.class).setup().get();
        // An empty street is refused with the valid-address dialog before anything is sent.
        fillClaim(claim, "", "San Francisco", "California", "94110");
        claim.findViewById(R.id.get_money_button).performClick();
        assertEquals(claim.getString(R.string.error_enter_valid_address), refusal(claim));
        // The spinner's "Select a State" entry counts as no state and gets its own refusal.
        fillClaim(claim, "12 Analytical Way", "San Francisco", "Select a State", "94110");
        claim.findViewById(R.id.get_money_button).performClick();
        assertEquals(claim.getString(R.string.error_enter_valid_state), refusal(claim));
        // Neither refusal reached the server, so nothing is recorded for the email.
        assertTrue(server.moneyBackAddress("ada@example.com").isEmpty());

        fillClaim(claim, "12 Analytical Way", "San Francisco", "California", "94110");
        // With the server stopped, the send fails. The error toast shows and the form layout stays
        // on screen, so the claim can be sent again.
        server.stop();
        claim.findViewById(R.id.get_money_button).performClick();
        String error = claim.getString(R.string.error_sending_for_refund);
        AppTestSupport.waitUntil("the error toast", () -> error.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(claim.findViewById(R.id.moneyback_lay).isShown());

        ConnectivityManager cm = (ConnectivityManager) claim.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the click is refused with the error_unable_login dialog.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        claim.findViewById(R.id.get_money_button).performClick();
        assertEquals(claim.getString(R.string.error_unable_login), refusal(claim));
    }

    // ---------------------------------------------------------------- screens

    /** Opens the class from the drawer and its first textbook from the class page's strip. */
    private static View openTextbook(SbMainActivity main, String className) {
        // The drawer's adapter mixes NavDrawerListItem rows with other items. drawerRow returns
        // the adapter index, which is then passed to performItemClick.
        ListView drawer = main.findViewById(R.id.list);
        AppTestSupport.waitUntil("the class in the drawer", () -> drawerRow(drawer, className) >= 0);
        drawer.performItemClick(null, drawerRow(drawer, className), 0);
        AppTestSupport.waitUntil("the class page", () -> AppTestSupport.contentFragment(main) instanceof ClassFragment);
        RecyclerView books = main.findViewById(R.id.textbooks_horiz_recyclerview);
        AppTestSupport.waitUntil("the class textbooks", () -> books.getChildCount() > 0);
        // The class page's horizontal strip lists its textbooks, and the first laid-out one is
        // tapped.
        books.getChildAt(0).findViewById(R.id.mainHolder).performClick();
        AppTestSupport.waitUntil("the textbook", () -> AppTestSupport.contentFragment(main) instanceof TextbookFragment);
        // The first child of sliding_tabs holds the tab views, and the one at index 1 is tapped.
        // The wait then passes once solutions() finds chapter rows in the pager.
        View textbook = AppTestSupport.contentFragment(main).getView();
        ((ViewGroup) ((ViewGroup) textbook.findViewById(R.id.sliding_tabs)).getChildAt(0)).getChildAt(1).performClick();
        AppTestSupport.waitUntil("the chapters", () -> solutions(textbook).getChildCount() > 0);
        return textbook;
    }

    /** Taps the chapter row and waits for the first question's answer steps. */
    private static View openChapter(SbMainActivity main, RecyclerView chapters, int index) {
        // Index counts laid-out child views, so it must be one of the chapter rows on screen.
        chapters.getChildAt(index).findViewById(R.id.searchItemRelativeLayout2).performClick();
        AppTestSupport.waitUntil("the chapter", () -> AppTestSupport.contentFragment(main) instanceof ChapterFragment);
        View chapter = AppTestSupport.contentFragment(main).getView();
        // steps() returns null until the first question page is laid out, so the null check comes
        // before the child count.
        AppTestSupport.waitUntil("the answer steps", () -> steps(chapter, 0) != null
                && steps(chapter, 0).getChildCount() > 0);
        return chapter;
    }

    /** The solutions page of the textbook screen: the pager's list of chapter rows. */
    private static RecyclerView solutions(View textbook) {
        // The pager can hold more than one page, so each page is searched for its first
        // RecyclerView.
        ViewGroup pager = textbook.findViewById(R.id.textbook_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView list = findList(pager.getChildAt(i));
            // The solutions list is recognised by its adapter's simple class name. Renaming that
            // adapter makes this throw "no solutions page".
            if (list != null && list.getAdapter() != null
                    && list.getAdapter().getClass().getSimpleName().equals("TextBookSolutionsChaptsAdapter")) {
                return list;
            }
        }
        throw new AssertionError("no solutions page");
    }

    /** The answer steps of the question page on screen at the position, or null before it shows. */
    private static RecyclerView steps(View chapter, int question) {
        // The question index is a laid-out child of the outer list, not an adapter position. A
        // page scrolled off screen reads as not shown.
        RecyclerView answers = chapter.findViewById(R.id.chapter_outer_recyc_view);
        View page = answers.getChildCount() > question ? answers.getChildAt(question) : null;
        return page == null ? null : (RecyclerView) page.findViewById(R.id.answer_steps_recyc_view);
    }

    /** What the step's web view was last given: its HTML, or the address of the blurred image. */
    private static String shown(RecyclerView steps, int step) {
        // The web view shadow records the last loadDataWithBaseURL call and the last loadUrl call
        // separately.
        WebView web = steps.getChildAt(step).findViewById(R.id.section_step_webview);
        // The HTML is returned only when data was loaded and no URL ever was. Otherwise the URL is
        // returned, which may be null. A gated step that called loadUrl(BLURRED) therefore yields
        // BLURRED.
        return Shadows.shadowOf(web).getLastLoadDataWithBaseURL() != null
                && Shadows.shadowOf(web).getLastLoadedUrl() == null
                ? Shadows.shadowOf(web).getLastLoadDataWithBaseURL().data : Shadows.shadowOf(web).getLastLoadedUrl();
    }

    /** Fills the claim form (the names, prefilled by a sign-up through the screens, are typed). */
    private static void fillClaim(AppCompatActivity claim, String address, String city, String state, String zip) {
        ((EditText) claim.findViewById(R.id.first_name_editxt)).setText("Ada");
        ((EditText) claim.findViewById(R.id.last_name_editxt)).setText("Lovelace");
        ((EditText) claim.findViewById(R.id.address_editxt)).setText(address);
        ((EditText) claim.findViewById(R.id.city_editxt)).setText(city);
        // Every entry equal to the given name is selected in turn, so the last match wins. If
        // nothing matches, the earlier selection stays.
        Spinner states = claim.findViewById(R.id.state_spinner);
        for (int i = 0; i < states.getAdapter().getCount(); i++) {
            if (state.equals(states.getAdapter().getItem(i))) {
                states.setSelection(i, false);
            }
        }
        ((EditText) claim.findViewById(R.id.zip_editxt)).setText(zip);
        // Robolectric's one-argument setSelection tells the listener of no selected view, which
        // the screen's listener does not accept; the two-argument form goes the framework's way.
        AppTestSupport.waitUntil("the state chosen", () -> states.getSelectedItem().equals(state));
    }

    /** The title of the refusal dialog on screen, which is then dismissed. */
    private static String refusal(AppCompatActivity claim) {
        // The refusal is a dialog fragment found by the tag LoginFailureDialogFragment, so the
        // test waits for it to be added.
        AppTestSupport.waitUntil("the refusal", () -> claim.getSupportFragmentManager()
                .findFragmentByTag("LoginFailureDialogFragment") != null);
        DialogFragment dialog = (DialogFragment) claim.getSupportFragmentManager().findFragmentByTag("LoginFailureDialogFragment");
        Dialog shown = dialog.getDialog();
        String title = ((TextView) shown.findViewById(R.id.alertTitle)).getText().toString();
        // The test waits for removal after dismissing. Without that wait, the next refusal() call
        // could find this same fragment and read a stale title.
        dialog.dismiss();
        AppTestSupport.waitUntil("the refusal closed", () -> claim.getSupportFragmentManager()
                .findFragmentByTag("LoginFailureDialogFragment") == null);
        return title;
    }

    /** Taps the list's item at the position with a touch down and up, as a finger would. */
    private static void tapItem(RecyclerView list, int position) {
        View item = list.getChildAt(position);
        // The centre is worked out in the list's own coordinates from the item's bounds. For
        // example, left 0, width 300, top 100 and height 60 give (150, 130).
        float x = item.getLeft() + item.getWidth() / 2f;
        float y = item.getTop() + item.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // The events go through the RecyclerView rather than to the item, so the list routes them
        // to the child under that point.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * This returns the adapter index of the first NavDrawerListItem with the given name, or -1.
     * Rows of other types are skipped.
     */
    private static int drawerRow(ListView drawer, String name) {
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            Object item = drawer.getAdapter().getItem(i);
            if (item instanceof NavDrawerListItem && name.equals(((NavDrawerListItem) item).getItemName())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * This is a depth-first search that returns the first RecyclerView found. A RecyclerView is
     * returned as it is, without looking inside it. Views with no children yield null.
     */
    private static RecyclerView findList(View v) {
        if (v instanceof RecyclerView) {
            return (RecyclerView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            RecyclerView found = findList(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * An id that is missing or does not belong to a TextView fails here with an exception, not
     * with an assertion message.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
