/*
 * Robolectric tests of the search screen opened from the drawer, against a stub server. The screen
 * has four tabs: 0 answers, 1 decks, 2 classes and 3 people. One query is shared between the tabs,
 * and moving to a tab searches it there. Each test signs up the accounts and content it needs,
 * opens search, then submits queries and switches tabs. It waits for the rows or the message a
 * page shows. The helpers find a page's list by the simple name of its adapter class. rows reads
 * the titles on screen, and tap and open use a title's position among those rows as the child to
 * click. Every wait runs through AppTestSupport.waitUntil, and waitForRows adds the rows seen to
 * its failure.
 */
package com.calnorel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calnorel.R;
import com.calnorel.testing.AppTestSupport;
import com.calnorel.ui.classmate.ClassmateFragment;
import com.calnorel.ui.deckpage.DeckPageFragment;
import com.calnorel.ui.mainactivity.SbMainActivity;
import com.calnorel.ui.network.ClassFragment;
import com.calnorel.ui.search.SearchFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/** The search screen, reached from the drawer, over what other users made through the app. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

    /**
     * A new stub server for each test, so the accounts and classes made in one test are not seen
     * by the next.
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

    @Test
    public void searchFindsDecksClassesClassmatesAndAnswersEachInItsTab() {
        AppTestSupport.signUp("Rosalind", "Franklin", "rosalind@example.com", "helix1953");
        // The returned folder is the class's folder the decks are published into; the number
        // passed here comes back later as the class page's FAMILY_ID.
        int folder = AppTestSupport.joinClass(1, "Biology 101");
        AppTestSupport.publishDeck(folder, "Photosynthesis basics", "What does chlorophyll absorb?", "Red and blue light");
        AppTestSupport.publishDeck(folder, "Cell division", "What is mitosis?", "Division of the nucleus");
        AppTestSupport.signUp("Ada", "Lovelace", "ada@example.com", "secret12");
        AppTestSupport.joinClass(1, "Biology 101");

        SbMainActivity main = openSearch();
        // Each tab is searched with a query that only its own kind of result matches.
        submit(main, "chlorophyll");
        waitForRows(main, 0, "What does chlorophyll absorb?");
        tab(main, 1);
        submit(main, "photosynthesis basics");
        waitForRows(main, 1, "Photosynthesis basics");
        tab(main, 2);
        submit(main, "biology");
        waitForRows(main, 2, "Biology 101");
        tab(main, 3);
        submit(main, "franklin");
        waitForRows(main, 3, "Rosalind Franklin");

        Fragment classmate = open(main, 3, "Rosalind Franklin");
        assertTrue(classmate instanceof ClassmateFragment);
        // The classmate screen is opened for the other account's user id on the server.
        assertEquals(server.findUserId("rosalind@example.com"), classmate.getArguments().getInt("USER_ID"));
        // Back returns to the search screen with its tabs.
        main.onBackPressed();
        // the shared query moves with the tab, so the class is searched for again by its own name
        tab(main, 2);
        submit(main, "biology");
        waitForRows(main, 2, "Biology 101");
        Fragment classPage = open(main, 2, "Biology 101");
        assertTrue(classPage instanceof ClassFragment);
        // The id is passed as a string, while the classmate and deck screens get int arguments.
        assertEquals("1", classPage.getArguments().getString("FAMILY_ID"));
        main.onBackPressed();
        tab(main, 1);
        submit(main, "photosynthesis basics");
        waitForRows(main, 1, "Photosynthesis basics");
        Fragment deckPage = open(main, 1, "Photosynthesis basics");
        assertTrue(deckPage instanceof DeckPageFragment);
        // The deck page gets the server's id for the tapped deck.
        assertEquals(server.findDocumentId("Photosynthesis basics"), deckPage.getArguments().getInt("ID"));
    }

    @Test
    public void recentSearchesAndTrendingQuestionsShowAndRunAgainWhenTapped() {
        AppTestSupport.signUp("Rosalind", "Franklin", "rosalind@example.com", "helix1953");
        AppTestSupport.publishDeck(AppTestSupport.joinClass(1, "Biology 101"), "Photosynthesis basics", "What does chlorophyll absorb?", "Red and blue light");
        AppTestSupport.signUp("Ada", "Lovelace", "ada@example.com", "secret12");
        SbMainActivity main = openSearch();
        submit(main, "chlorophyll");
        waitForRows(main, 0, "What does chlorophyll absorb?");
        tab(main, 1);
        submit(main, "photosynthesis basics");
        waitForRows(main, 1, "Photosynthesis basics");
        tab(main, 3);
        // the tab searches the shared query first; its answer is in before the next query is typed
        AppTestSupport.waitUntil("no people found", () ->
                main.getString(R.string.search_no_search_results).equals(message(main, 3)));
        submit(main, "franklin");
        waitForRows(main, 3, "Rosalind Franklin");

        // Reopened from the drawer with no query typed, the tabs list recent searches instead of
        // results.
        openSearch(main);
        String recent = main.getString(R.string.search_recent_searches);
        // The answers tab shows a trending questions header above the recent query.
        waitForRows(main, 0, main.getString(R.string.trending_questions_title), "chlorophyll");
        tab(main, 1);
        waitForRows(main, 1, recent, "photosynthesis basics");
        tab(main, 3);
        // moving from the decks tab to the people tab searched its query there too
        waitForRows(main, 3, recent, "franklin", "photosynthesis basics");
        tab(main, 2);
        // No class search succeeded in this test, so the classes tab has only the empty-history
        // message.
        assertEquals(main.getString(R.string.search_no_recent_class_searches), message(main, 2));

        // An empty query is never searched: the recent searches stay.
        tab(main, 1);
        // The empty submit leaves the decks tab's recent list as it was.
        submit(main, "");
        waitForRows(main, 1, recent, "photosynthesis basics");
        // Tapping a recent entry runs that query again and shows its results.
        tap(main, 1, "photosynthesis basics");
        waitForRows(main, 1, "Photosynthesis basics");
        tab(main, 0);
        tap(main, 0, "chlorophyll");
        waitForRows(main, 0, "What does chlorophyll absorb?");
    }

    @Test
    public void classResultsListMyClassesFirstAndAQueryWithoutMatchesSaysSo() {
        AppTestSupport.signUp("Ada", "Lovelace", "ada@example.com", "secret12");
        AppTestSupport.joinClass(3, "Chemistry 110");
        SbMainActivity main = openSearch();
        tab(main, 2);
        // The class I joined (section 3 of Chemistry 110) comes before the other match at my school.
        submit(main, "10");
        // Only Ada's class is set up in this test, yet two classes match, so the other one comes
        // from the stub server's own data.
        waitForRows(main, 2, "Chemistry 110", "Biology 101");
        submit(main, "astrophysics");
        String none = main.getString(R.string.search_no_search_results);
        AppTestSupport.waitUntil("the no-results text", () -> none.equals(message(main, 2)));
        // No rows are left behind from the previous query.
        assertEquals(0, page(main, 2).getAdapter().getItemCount());
    }

    @Test
    public void answersStayOnTheAnswersTabWhenTheUserMovesOnBeforeTheyArrive() {
        AppTestSupport.signUp("Rosalind", "Franklin", "rosalind@example.com", "helix1953");
        AppTestSupport.publishDeck(AppTestSupport.joinClass(1, "Biology 101"), "Photosynthesis basics",
                "What does chlorophyll absorb?", "Red and blue light");
        AppTestSupport.signUp("Ada", "Lovelace", "ada@example.com", "secret12");
        SbMainActivity main = openSearch();
        submit(main, "chlorophyll");
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.sliding_tabs)).getChildAt(0)).getChildAt(1).performClick();
        waitForRows(main, 0, "What does chlorophyll absorb?");
        // The late answers landed on the answers page only; the decks page stayed empty.
        assertEquals(0, page(main, 1).getAdapter().getItemCount());
    }

    @Test
    public void aFailedSearchShowsTheErrorText() {
        AppTestSupport.signUp("Ada", "Lovelace", "ada@example.com", "secret12");
        SbMainActivity main = openSearch();
        // Stopped once the screen and its account have loaded, so only the searches below fail.
        server.stop();
        tab(main, 1);
        submit(main, "photosynthesis basics");
        String error = main.getString(R.string.search_error_unable_to_load_results);
        AppTestSupport.waitUntil("the error text", () -> error.equals(message(main, 1)));
        // The same error text is also shown as a toast.
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        // the classes and people tabs show the same error text in place of their spinner
        for (int page = 2; page <= 3; page++) {
            // A fresh local for each pass, because the lambda below can only capture an
            // effectively final value.
            int shown = page;
            tab(main, shown);
            submit(main, "biology");
            AppTestSupport.waitUntil("the error text on tab " + shown, () -> error.equals(message(main, shown)));
        }
    }

    private static SbMainActivity openSearch() {
        // A new main activity, then search opened from its drawer.
        return openSearch(Robolectric.buildActivity(SbMainActivity.class).setup().get());
    }

    /** Opens search from the drawer. */
    private static SbMainActivity openSearch(SbMainActivity main) {
        // Kept so that reopening search from search waits for a new SearchFragment, not the old
        // one.
        Fragment before = main.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
        ListView drawer = main.findViewById(R.id.list);
        // Position 1 of the drawer list is the item that opens search.
        drawer.performItemClick(null, 1, 1);
        AppTestSupport.waitUntil("the search screen", () -> main.getSupportFragmentManager()
                .findFragmentById(R.id.content_fragment) instanceof SearchFragment
                && main.getSupportFragmentManager().findFragmentById(R.id.content_fragment) != before);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        AppTestSupport.waitUntil("the search field", () -> toolbar.getMenu().findItem(R.id.search) != null);
        // The screen's account load brings the schools that narrow the class search; a class
        // search before it ends goes out without them, as the screen's code says.
        Fragment search = AppTestSupport.contentFragment(main);
        // Reads the screen's private field by reflection, since the screen exposes no other sign
        // that its account has loaded.
        AppTestSupport.waitUntil("the account", () -> ReflectionHelpers.getField(search, "userContainer") != null);
        return main;
    }

    private static void submit(SbMainActivity main, String query) {
        // Submitting through setQuery with true runs the search just as the keyboard's search key
        // would.
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.search).getActionView()).setQuery(query, true);
    }

    private static void tab(SbMainActivity main, int index) {
        ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.sliding_tabs)).getChildAt(0);
        // The tab strip's children are in tab order, so a child index is a tab index.
        strip.getChildAt(index).performClick();
        // Returns only once the pager has moved to that tab.
        AppTestSupport.waitUntil("tab " + index, () -> ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem() == index);
    }

    /**
     * Indexed by tab number, so a page lookup does not depend on the order the pager holds its
     * children in.
     */
    private static final String[] PAGES = {"AnswersSearchResultRecycAdapter", "DecksSearchResultRecycAdapter",
            "ClassSearchResultRecycAdapter", "PeopleSearchResultRecycAdapter"};

    /** The list of the search page (0 answers, 1 decks, 2 classes, 3 people). */
    private static RecyclerView page(SbMainActivity main, int index) {
        ViewPager pager = main.findViewById(R.id.pager);
        // Only pages the pager currently holds as children are searched; when none has the
        // matching adapter, an AssertionError is thrown.
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView list = pager.getChildAt(i).findViewById(R.id.recycleview);
            if (list.getAdapter() != null && list.getAdapter().getClass().getSimpleName().equals(PAGES[index])) {
                return list;
            }
        }
        throw new AssertionError("no page " + index);
    }

    /** The titles of the page's rows on screen (none while the list is hidden). */
    private static List<String> rows(SbMainActivity main, int index) {
        RecyclerView list = page(main, index);
        List<String> out = new ArrayList<>();
        // The loop stops at once while the list is hidden, so a page showing a message gives an
        // empty list.
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.searchItemTitleText);
            if (title == null) {
                // Header rows, such as the recent searches heading, carry their text in a
                // different view.
                title = list.getChildAt(i).findViewById(R.id.searchHeaderText);
            }
            // A row with neither text still adds an empty title, so positions in the result match
            // the list's child indices.
            out.add(title == null ? "" : title.getText().toString());
        }
        return out;
    }

    /** Taps the row with the title and returns the screen it opens. */
    private static Fragment open(SbMainActivity main, int index, String title) {
        Fragment search = main.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
        tap(main, index, title);
        AppTestSupport.waitUntil("the screen of " + title, () -> main.getSupportFragmentManager()
                .findFragmentById(R.id.content_fragment) != search);
        return main.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
    }

    private static void tap(SbMainActivity main, int index, String title) {
        RecyclerView list = page(main, index);
        // The title's position among the rows is used as the index of the child to click.
        list.getChildAt(rows(main, index).indexOf(title)).performClick();
    }

    /** The message the page shows instead of its list, or null while the list shows. */
    private static String message(SbMainActivity main, int index) {
        // The message view sits beside the list, under the list's parent.
        TextView text = ((View) page(main, index).getParent()).findViewById(R.id.errorMessage);
        // Null while the message is hidden, so waits comparing with an expected text keep polling.
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : null;
    }

    private static void waitForRows(SbMainActivity main, int index, String... expected) {
        try {
            AppTestSupport.waitUntil("rows " + Arrays.toString(expected),
                    () -> rows(main, index).equals(Arrays.asList(expected)));
        } catch (AssertionError e) {
            // The failure keeps the wait's message and adds the rows on screen at that moment.
            throw new AssertionError(e.getMessage() + ", shown: " + rows(main, index));
        }
    }
}
